/*
 * Sends a text message through a chosen SIM and suspends until the radio reports the outcome or 20
 * seconds pass. sendSms wraps executeSmsSend in a timeout. executeSmsSend picks an SmsManager,
 * splits the text into segments and registers a receiver on an action name made for that call. It
 * then gives each segment a PendingIntent aimed at that action. The receiver counts down
 * successful segments and resumes with (true, null) once all are reported, or with (false, reason)
 * on the first failure; success, failure, send exceptions and cancellation all unregister the
 * receiver.
 */
package com.ellebex.app

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import android.util.Log
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

class SmsSenderHelper(private val context: Context) {

    companion object {
        private const val TAG = "SmsSenderHelper"
        private const val ACTION_SMS_SENT = "com.ellebex.app.SMS_SENT"
    }

    /**
     * simSlot is 1-based, and 0 or below uses the default manager. When withTimeoutOrNull reaches
     * 20000 ms it cancels the inner suspension, which triggers its cancellation cleanup, and
     * yields null, which the elvis maps to the timeout pair.
     */
    suspend fun sendSms(recipient: String, message: String, simSlot: Int = 1): Pair<Boolean, String?> {
        return withTimeoutOrNull(20000L) { // 20-second dispatch deadline to prevent coroutine stalls
            executeSmsSend(recipient, message, simSlot)
        } ?: Pair(false, "Carrier dispatch timeout (No acknowledgment from cellular radio within 20s)")
    }

    private suspend fun executeSmsSend(recipient: String, message: String, simSlot: Int): Pair<Boolean, String?> = suspendCancellableCoroutine { cont ->
        val runId = System.currentTimeMillis().toString() + "_" + java.util.UUID.randomUUID().toString().substring(0, 8)
        val actionName = "${ACTION_SMS_SENT}_$runId"

        // Keeps only digits and '+', e.g. "+1 (555) 010-2030" becomes "+15550102030".
        val cleanPhone = recipient.replace(Regex("[^0-9+]"), "").trim()
        val smsManager = if (simSlot > 0) getSmsManagerForSlot(simSlot) else getDefaultSmsManager()

        // Segment message if it exceeds the single-SMS length
        val parts: ArrayList<String> = try {
            smsManager.divideMessage(message)
        } catch (e: Exception) {
            // If divideMessage throws, the whole text is sent as a single part.
            arrayListOf(message)
        }

        val partsCount = parts.size
        // Counts segments still awaiting a RESULT_OK broadcast; the receiver decrements it on the
        // main thread.
        val remainingParts = AtomicInteger(partsCount)
        var receiverRef: BroadcastReceiver? = null
        // Prevents a second unregisterReceiver call, since success, failure, send exceptions and
        // cancellation can each run cleanupReceiver.
        var hasUnregistered = false

        val cleanupReceiver = {
            val receiver = receiverRef
            if (receiver != null) {
                // Locking on the receiver keeps cleanup from the cancellation handler and from
                // onReceive from both unregistering.
                synchronized(receiver) {
                    if (!hasUnregistered) {
                        try {
                            context.unregisterReceiver(receiver)
                        } catch (ignored: Exception) {
                        }
                        hasUnregistered = true
                    }
                }
            }
        }

        receiverRef = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, data: Intent) {
                // Only RESULT_OK returns early; any other code falls through to cleanup and a
                // failure resume, so one failed segment ends the call even if others succeeded.
                val failureReason = when (resultCode) {
                    android.app.Activity.RESULT_OK -> {
                        val rem = remainingParts.decrementAndGet()
                        Log.i(TAG, "SMS segment sent to $recipient via slot $simSlot ($rem segments remaining)")
                        // With 3 segments, the third RESULT_OK takes rem from 1 to 0, and only
                        // then does the call resume with success.
                        if (rem <= 0) {
                            cleanupReceiver()
                            // The isActive check stops a second resume after a timeout or an
                            // earlier result.
                            if (cont.isActive) cont.resume(Pair(true, null))
                        }
                        return
                    }
                    SmsManager.RESULT_ERROR_GENERIC_FAILURE -> "Generic SIM Failure (No SMS pack/balance, DLT template mismatch, or radio rejection)"
                    SmsManager.RESULT_ERROR_RADIO_OFF -> "Airplane mode or cellular radio turned off"
                    SmsManager.RESULT_ERROR_NULL_PDU -> "Null PDU payload error"
                    SmsManager.RESULT_ERROR_NO_SERVICE -> "No cellular network service on SIM $simSlot"
                    16 -> "Restricted SIM / FDN Check Failure (Code 16)"
                    101 -> "Invalid SIM Subscription (Code 101)"
                    131072 -> "Carrier / Modem Rejection (Code 131072 - Check SMS pack & DLT registration)"
                    else -> "Carrier SMS Error Code: $resultCode"
                }
                cleanupReceiver()
                Log.w(TAG, "SMS dispatch failed for $recipient via slot $simSlot: $failureReason")
                if (cont.isActive) cont.resume(Pair(false, failureReason))
            }
        }

        // On cancellation, e.g. the 20-second timeout, the receiver is removed so it does not
        // outlive the call.
        cont.invokeOnCancellation {
            cleanupReceiver()
        }

        // Registration comes before sending so a quick result broadcast is not missed; on API 33+
        // the receiver is not exported, and each intent names this package explicitly.
        try {
            val filter = IntentFilter(actionName)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiverRef, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(receiverRef, filter)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to register broadcast receiver", e)
        }

        try {
            if (partsCount > 1) {
                // Multi-part SMS
                val sentIntents = ArrayList<PendingIntent>()
                for (i in 0 until partsCount) {
                    val intent = Intent(actionName)
                    intent.setPackage(context.packageName)
                    intent.putExtra("part_index", i)
                    // PendingIntent matching ignores extras, so the request code (base plus i)
                    // keeps each part's intent separate, e.g. base 41234 gives 41234, 41235,
                    // 41236.
                    val piCode = (System.currentTimeMillis() % 100000).toInt() + i
                    val pi = PendingIntent.getBroadcast(
                        context,
                        piCode,
                        intent,
                        PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                    )
                    sentIntents.add(pi)
                }
                // The system fires one sent intent per segment, which drives the remainingParts
                // countdown.
                smsManager.sendMultipartTextMessage(cleanPhone, null, parts, sentIntents, null)
            } else {
                // Single part SMS
                val intent = Intent(actionName)
                intent.setPackage(context.packageName)
                val pi = PendingIntent.getBroadcast(
                    context,
                    (System.currentTimeMillis() % 100000).toInt(),
                    intent,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                )
                smsManager.sendTextMessage(cleanPhone, null, message, pi, null)
            }
        } catch (e: SecurityException) {
            // A send call that throws resumes with a failure at once instead of waiting for the
            // timeout.
            cleanupReceiver()
            if (cont.isActive) cont.resume(Pair(false, "SMS permission denied: ${e.message}"))
        } catch (e: Exception) {
            cleanupReceiver()
            if (cont.isActive) cont.resume(Pair(false, "Failed to initiate SMS send: ${e.message}"))
        }
    }

    /**
     * Resolves the 1-based slot to a subscription: first by simSlotIndex, then by list position,
     * then the first active entry. For example, slot 2 with one active entry at index 0 finds no
     * match, getOrNull(1) is null, and entry 0 is used. A missing service, an empty list or an
     * exception falls back to the default manager.
     */
    private fun getSmsManagerForSlot(simSlot: Int): SmsManager {
        try {
            val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager
            if (subscriptionManager != null) {
                val activeSubscriptions = subscriptionManager.activeSubscriptionInfoList
                if (!activeSubscriptions.isNullOrEmpty()) {
                    // Try to match by 0-indexed slot index (App uses 1-based: Slot 1 -> index 0)
                    val targetIndex = simSlot - 1
                    val subInfo = activeSubscriptions.find { it.simSlotIndex == targetIndex }
                        ?: activeSubscriptions.getOrNull(targetIndex)
                        ?: activeSubscriptions[0] // Fallback to the first active subscription

                    val subId = subInfo.subscriptionId
                    Log.i(TAG, "Resolved Subscription ID $subId for SIM slot $simSlot (simSlotIndex: ${subInfo.simSlotIndex}, displayName: ${subInfo.displayName})")

                    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        context.getSystemService(SmsManager::class.java)!!.createForSubscriptionId(subId)
                    } else {
                        SmsManager.getSmsManagerForSubscriptionId(subId)
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Subscription resolution exception for slot $simSlot", e)
        }
        // Fallback to default manager if subscription is unresolvable
        return getDefaultSmsManager()
    }

    /**
     * Uses the system service on API 31+ and getDefault before that; !! turns a null result into
     * an exception.
     */
    private fun getDefaultSmsManager(): SmsManager {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getSystemService(SmsManager::class.java)!!
        } else {
            @Suppress("DEPRECATION")
            SmsManager.getDefault()!!
        }
    }
}
