/*
 * Receives the delivery report broadcast for a sent SMS and sends the outcome to a remote API.
 * onReceive maps the broadcast's resultCode to "delivered" or "failed". It passes that on to
 * updateMessageStatus only when the intent carries a message id. That method runs on an IO
 * coroutine: it reads the API key and base URL from PreferencesManager, initializes the shared
 * ApiClient when its apiService is null, and posts an UpdateMessageStatusRequest. Errors are
 * logged and not retried.
 */
package com.ellebex.app.receivers

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.ellebex.app.data.api.ApiClient
import com.ellebex.app.data.models.UpdateMessageStatusRequest
import com.ellebex.app.utils.PreferencesManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * If the intent lacks EXTRA_MESSAGE_ID, the delivery outcome is only logged and nothing is sent to
 * the API.
 */
class SmsDeliveredReceiver : BroadcastReceiver() {
    
    companion object {
        private const val TAG = "SmsDeliveredReceiver"
        const val EXTRA_MESSAGE_ID = "message_id"
        const val EXTRA_RECIPIENT = "recipient"
    }
    
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return
        
        val messageId = intent.getStringExtra(EXTRA_MESSAGE_ID)
        val recipient = intent.getStringExtra(EXTRA_RECIPIENT)
        
        // RESULT_OK counts as delivered. RESULT_CANCELED and every other code are both reported as
        // failed, and the unknown ones carry the raw code in their error text.
        when (resultCode) {
            Activity.RESULT_OK -> {
                Log.d(TAG, "SMS delivered successfully to $recipient")
                if (messageId != null) {
                    updateMessageStatus(context, messageId, "delivered", null)
                }
            }
            Activity.RESULT_CANCELED -> {
                Log.w(TAG, "SMS delivery failed for $recipient")
                if (messageId != null) {
                    updateMessageStatus(context, messageId, "failed", "Delivery failed")
                }
            }
            else -> {
                Log.e(TAG, "Unknown delivery result for $recipient: $resultCode")
                if (messageId != null) {
                    updateMessageStatus(context, messageId, "failed", "Unknown delivery result: $resultCode")
                }
            }
        }
    }
    
    private fun updateMessageStatus(
        context: Context,
        messageId: String,
        status: String,
        errorMessage: String?
    ) {
        // A new scope is made for each call and is not tied to the receiver, so onReceive returns
        // before the request finishes and nothing cancels the coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val preferencesManager = PreferencesManager(context)
                // first() takes the currently stored value from each preference flow and then
                // stops collecting.
                val apiKey = preferencesManager.apiKey.first()
                val apiBaseUrl = preferencesManager.apiBaseUrl.first()
                
                if (apiKey.isNullOrEmpty()) {
                    Log.w(TAG, "No API key, cannot update message status")
                    return@launch
                }
                
                // Initialize API client if not already done
                if (ApiClient.apiService == null) {
                    // Once the client exists, later reports reuse it even if the stored key or
                    // base URL has since changed.
                    ApiClient.initialize(apiBaseUrl, apiKey)
                }
                
                val request = UpdateMessageStatusRequest(
                    messageId = messageId,
                    status = status,
                    errorMessage = errorMessage,
                    deliveredAt = if (status == "delivered") {
                        // deliveredAt is the time this broadcast is handled here, not a time
                        // reported by the network.
                        formatTimestamp(System.currentTimeMillis())
                    } else null
                )
                
                // If apiService is still null, the response is null and the failure branch logs a
                // code of null.
                val response = ApiClient.apiService?.updateMessageStatus(request)
                if (response?.isSuccessful == true) {
                    Log.d(TAG, "Message delivery status updated: $messageId -> $status")
                } else {
                    Log.e(TAG, "Failed to update delivery status: ${response?.code()}")
                }
                
            } catch (e: Exception) {
                Log.e(TAG, "Error updating delivery status", e)
            }
        }
    }
    
    private fun formatTimestamp(timestamp: Long): String {
        // The literal Z is accurate only because the time zone is set to UTC next. For example, a
        // timestamp of 0 ms formats as 1970-01-01T00:00:00Z.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(Date(timestamp))
    }
}
