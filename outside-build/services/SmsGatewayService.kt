/*
 * Runs a foreground Android service that turns the device into an SMS gateway: it reads the API
 * key, base URL, device name and stored device ID from preferences, registers the device with the
 * server when no ID is stored, and then runs two loops on one IO coroutine scope. The heartbeat
 * loop reports liveness every 30 seconds, and the polling loop fetches outgoing messages, skips
 * IDs it has already seen, and sends each one through SmsManager. Delivery tracking goes through
 * broadcast PendingIntents, and failures are reported back to the server as a "failed" status. A
 * partial wake lock and an ongoing notification, whose text each step updates, keep the service
 * running.
 */
package com.ellebex.app.services

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.provider.Settings
import android.provider.Telephony
import android.telephony.SmsManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.ellebex.app.MainActivity
import com.ellebex.app.SmsGatewayApplication
import com.ellebex.app.data.api.ApiClient
import com.ellebex.app.data.models.DeviceRegistrationRequest
import com.ellebex.app.data.models.Message
import com.ellebex.app.data.models.UpdateMessageStatusRequest
import com.ellebex.app.receivers.SmsDeliveredReceiver
import com.ellebex.app.receivers.SmsReceiver
import com.ellebex.app.receivers.SmsSentReceiver
import com.ellebex.app.utils.PreferencesManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first

class SmsGatewayService : Service() {
    
    companion object {
        private const val TAG = "SmsGatewayService"
        private const val NOTIFICATION_ID = 1001
        private const val WAKE_LOCK_TAG = "SmsGateway::ServiceWakeLock"
        private const val HEARTBEAT_INTERVAL = 30000L // 30 seconds
        private const val DEFAULT_POLL_INTERVAL = 5000L // 5 seconds
        
        /**
         * Opens the system prompt only when the app is not already exempt, so calling it
         * repeatedly shows nothing once the user has granted the exemption.
         */
        fun requestBatteryOptimizationExemption(activity: Activity) {
            val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
            if (!powerManager.isIgnoringBatteryOptimizations(activity.packageName)) {
                val intent = Intent().apply {
                    action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                    data = Uri.parse("package:${activity.packageName}")
                }
                activity.startActivity(intent)
            }
        }
    }
    
    private lateinit var preferencesManager: PreferencesManager
    private var pollingJob: Job? = null
    private var heartbeatJob: Job? = null
    /**
     * SupervisorJob lets the heartbeat and polling loops fail independently, so an uncaught error
     * in one child does not cancel the other. Cancelling the scope in onDestroy stops both.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Stays null until it is read from preferences or set by a successful registration;
     * initializeService uses that null to decide whether to register.
     */
    private var deviceId: String? = null
    private var smsManager: SmsManager? = null
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Built by mutableSetOf, which keeps insertion order, so the trimming in the poll loop drops
     * the oldest IDs first. An ID is added before the message is sent, so a send that fails is not
     * retried by a later poll that returns the same ID.
     */
    private val processedMessageIds = mutableSetOf<String>()
    private var smsReceiver: SmsReceiver? = null
    
    /**
     * Order matters: preferencesManager must be set before initializeService reads it, and
     * startForeground runs right away in onCreate so the service is promoted before any network
     * work starts.
     */
    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "Service onCreate")
        
        preferencesManager = (application as SmsGatewayApplication).preferencesManager
        
        // Initialize SmsManager
        initializeSmsManager()
        
        // Acquire wake lock
        acquireWakeLock()
        
        // Start as foreground service
        startForeground()
        
        // Initialize and start polling
        initializeService()
    }
    
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "Service onStartCommand")
        // Sent by the notification's "Stop" action
        if (intent?.action == "STOP_SERVICE") {
            stopSelf()
            return START_NOT_STICKY
        }
        return START_STICKY
    }
    
    override fun onBind(intent: Intent?): IBinder? = null
    
    override fun onDestroy() {
        Log.d(TAG, "Service onDestroy")
        super.onDestroy()
        pollingJob?.cancel()
        heartbeatJob?.cancel()
        // Cancelling the whole scope also stops the coroutine launched by initializeService,
        // including a device registration still in progress.
        serviceScope.cancel()
        releaseWakeLock()
    }
    
    private fun initializeSmsManager() {
        // On Android 12 (S) and later, the instance comes from getSystemService; older versions
        // use the deprecated default instance.
        smsManager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getSystemService(SmsManager::class.java)
        } else {
            @Suppress("DEPRECATION")
            SmsManager.getDefault()
        }
    }
    
    private fun acquireWakeLock() {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            WAKE_LOCK_TAG
        ).apply {
            // Because the lock is not reference counted, the single release in releaseWakeLock
            // frees it no matter how often acquire was called.
            setReferenceCounted(false)
            acquire()
        }
        Log.d(TAG, "Wake lock acquired")
    }
    
    private fun releaseWakeLock() {
        wakeLock?.let {
            if (it.isHeld) {
                it.release()
                Log.d(TAG, "Wake lock released")
            }
        }
        wakeLock = null
    }
    
    private fun registerSmsReceiver() {
        smsReceiver = SmsReceiver()
        val filter = IntentFilter().apply {
            addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
            // A high priority puts this dynamically registered receiver ahead of lower-priority
            // receivers for ordered SMS_RECEIVED broadcasts.
            priority = 999
        }
        registerReceiver(smsReceiver, filter)
        Log.d(TAG, "SMS receiver registered")
    }
    
    private fun unregisterSmsReceiver() {
        smsReceiver?.let {
            // unregisterReceiver throws when the receiver is not registered, so the error is
            // logged and the field is still cleared.
            try {
                unregisterReceiver(it)
                Log.d(TAG, "SMS receiver unregistered")
            } catch (e: Exception) {
                Log.e(TAG, "Error unregistering SMS receiver", e)
            }
        }
        smsReceiver = null
    }
    
    private fun startForeground() {
        val notification = createNotification("SMS Gateway is starting...")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 (Q), the foreground service type is passed explicitly as data sync.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }
    
    /**
     * Each call builds a full notification that updateNotification posts under the same
     * NOTIFICATION_ID, so a new status replaces the foreground notification instead of adding
     * another.
     */
    private fun createNotification(content: String): Notification {
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        // Create stop service intent
        val stopIntent = Intent(this, SmsGatewayService::class.java).apply {
            action = "STOP_SERVICE"
        }
        
        // The Stop action sends an intent to this service, which onStartCommand recognizes by its
        // action string.
        val stopPendingIntent = PendingIntent.getService(
            this, 0, stopIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        
        return NotificationCompat.Builder(this, "sms_gateway_service")
            .setContentTitle("SMS Gateway Active")
            .setContentText(content)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentIntent(pendingIntent)
            .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Stop", stopPendingIntent)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }
    
    private fun updateNotification(content: String) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = createNotification(content)
        notificationManager.notify(NOTIFICATION_ID, notification)
    }
    
    private fun initializeService() {
        serviceScope.launch {
            // first() takes the current value of each preference flow once, so later changes to
            // these settings do not reach a running service.
            val apiKey = preferencesManager.apiKey.first()
            val baseUrl = preferencesManager.apiBaseUrl.first()
            val deviceName = preferencesManager.deviceName.first()
            deviceId = preferencesManager.deviceId.first()
            
            // Without an API key the coroutine ends here: nothing is registered and neither loop
            // starts.
            if (apiKey.isNullOrEmpty()) {
                updateNotification("No API key configured")
                return@launch
            }
            
            ApiClient.initialize(baseUrl, apiKey)
            
            if (deviceId == null) {
                registerDevice(deviceName)
            } else {
                startHeartbeat()
                startMessagePolling()
                updateNotification("Connected and polling for messages")
            }
        }
    }
    
    /**
     * The loops start only when both the HTTP call and the body's success flag succeed and data is
     * present. If data is null after a success, the ID is not saved, no loop starts and the
     * notification keeps its earlier text.
     */
    private suspend fun registerDevice(deviceName: String) {
        try {
            val request = DeviceRegistrationRequest(
                deviceName = deviceName,
                phoneNumber = getPhoneNumber(),
                deviceModel = android.os.Build.MODEL,
                manufacturer = android.os.Build.MANUFACTURER,
                osVersion = android.os.Build.VERSION.RELEASE,
                appVersion = getAppVersion()
            )
            
            val response = ApiClient.apiService?.registerDevice(request)
            
            if (response?.isSuccessful == true && response.body()?.success == true) {
                val device = response.body()?.data
                device?.let {
                    deviceId = it.id
                    // Saving the ID means the next start skips registration and goes straight to
                    // the heartbeat and polling in initializeService.
                    preferencesManager.saveDeviceId(it.id)
                    startHeartbeat()
                    startMessagePolling()
                    updateNotification("Device registered - ID: ${it.id}")
                }
            } else {
                updateNotification("Failed to register device")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Registration error", e)
            updateNotification("Registration error: ${e.message}")
        }
    }
    
    private fun startHeartbeat() {
        // Cancelling any earlier job first keeps repeated calls from running two heartbeat loops
        // at once.
        heartbeatJob?.cancel()
        heartbeatJob = serviceScope.launch {
            // The first heartbeat goes out at once, then one every HEARTBEAT_INTERVAL. Because
            // sendHeartbeat catches its own errors, the loop continues through network failures.
            while (isActive) {
                sendHeartbeat()
                delay(HEARTBEAT_INTERVAL)
            }
        }
        Log.d(TAG, "Heartbeat started")
    }
    
    private suspend fun sendHeartbeat() {
        try {
            val response = ApiClient.apiService?.sendHeartbeat()
            if (response?.isSuccessful == true && response.body()?.success == true) {
                // The last-heartbeat time is saved only on a fully successful response, so it
                // shows when the server last confirmed contact.
                preferencesManager.updateLastHeartbeat(System.currentTimeMillis())
                Log.v(TAG, "Heartbeat sent successfully")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send heartbeat", e)
        }
    }
    
    private fun startMessagePolling() {
        pollingJob?.cancel()
        pollingJob = serviceScope.launch {
            // Read once when polling starts; afterwards only a server-supplied nextPollAfter
            // changes it, and that value is used directly as milliseconds in delay.
            var pollInterval = preferencesManager.pollInterval.first()
            var errorCount = 0
            
            while (isActive) {
                try {
                    val response = ApiClient.apiService?.pollMessages()
                    
                    if (response?.isSuccessful == true && response.body()?.success == true) {
                        // Any successful poll resets the backoff, so the next wait goes back to
                        // the plain interval.
                        errorCount = 0
                        val pollResponse = response.body()?.data
                        
                        // Process messages
                        pollResponse?.messages?.forEach { message ->
                            if (!processedMessageIds.contains(message.id)) {
                                processedMessageIds.add(message.id)
                                processOutgoingMessage(message)
                                
                                // Keep set size manageable
                                if (processedMessageIds.size > 100) {
                                    // When the set reaches 101 IDs, take(1) picks the oldest one
                                    // to remove, keeping the set at 100 entries.
                                    val toRemove = processedMessageIds.take(processedMessageIds.size - 100)
                                    processedMessageIds.removeAll(toRemove.toSet())
                                }
                            } else {
                                Log.d(TAG, "Message ${message.id} already processed, skipping")
                            }
                        }
                        
                        // Update poll interval if server suggests different value
                        pollResponse?.nextPollAfter?.let { suggested ->
                            pollInterval = suggested
                        }
                        
                        val messageCount = pollResponse?.messages?.size ?: 0
                        if (messageCount > 0) {
                            updateNotification("Processing $messageCount message(s)...")
                        } else {
                            updateNotification("Connected - Waiting for messages")
                        }
                    } else {
                        errorCount++
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Polling error", e)
                    errorCount++
                }
                
                // Exponential backoff on errors
                val delayTime = if (errorCount > 0) {
                    // The wait doubles with each consecutive error and is capped at 60000 ms.
                    // Traced with a 5000 ms interval: one error waits 10000, two wait 20000, three
                    // wait 40000, and four would be 80000 but is capped to 60000. Capping the
                    // shift at 30 keeps 1L shl n small enough for the multiplication to fit in a
                    // Long.
                    minOf(pollInterval.toLong() * (1L shl minOf(errorCount, 30)), 60000L) // Max 60 seconds
                } else {
                    pollInterval.toLong()
                }
                
                delay(delayTime)
            }
        }
        Log.d(TAG, "Message polling started")
    }
    
    /**
     * Every failure path ends in reportMessageError, so the server gets a "failed" status for a
     * null recipient, an unknown type, or an exception from sending.
     */
    private suspend fun processOutgoingMessage(message: Message) {
        Log.d(TAG, "Processing outgoing message: ${message.id}, recipient: ${message.recipient}, type: ${message.type}")
        
        // Check if recipient is null
        if (message.recipient == null) {
            Log.e(TAG, "Message ${message.id} has no recipient, skipping")
            reportMessageError(message.id, "No recipient specified")
            return
        }
        
        try {
            // Type matching is exact and case-sensitive: only "sms" and "mms" are sent, and any
            // other value, including null, is reported as unsupported.
            when (message.type) {
                "sms" -> {
                    Log.d(TAG, "Attempting to send SMS: ${message.id}")
                    sendSms(message)
                }
                "mms" -> {
                    Log.d(TAG, "Attempting to send MMS: ${message.id}")
                    sendMms(message)
                }
                else -> {
                    Log.w(TAG, "Unsupported message type: ${message.type}")
                    reportMessageError(message.id, "Unsupported message type: ${message.type}")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to process message ${message.id}", e)
            reportMessageError(message.id, e.message)
        }
    }
    
    /**
     * Returning normally means the SMS was handed to SmsManager, not that it was delivered. The
     * actual outcome arrives later through the sent and delivered PendingIntents.
     */
    private suspend fun sendSms(message: Message) {
        val recipient = message.recipient ?: throw IllegalArgumentException("No recipient")
        val body = message.body ?: ""
        
        Log.d(TAG, "sendSms called: recipient=$recipient, body length=${body.length}")
        
        if (smsManager == null) {
            Log.e(TAG, "SmsManager is null! Cannot send SMS")
            reportMessageError(message.id, "SmsManager not initialized")
            return
        }
        
        try {
            // Create pending intents for status tracking
            val sentIntent = createSentPendingIntent(message.id, recipient)
            val deliveredIntent = createDeliveredPendingIntent(message.id, recipient)
            
            // For long messages, divide into parts
            Log.d(TAG, "Dividing message into parts...")
            // divideMessage splits the body by the carrier's per-SMS size limit; falling back to
            // the whole body as one part only happens if smsManager has become null.
            val parts = smsManager?.divideMessage(body) ?: arrayListOf(body)
            Log.d(TAG, "Message divided into ${parts.size} part(s)")
            
            if (parts.size == 1) {
                // Single part message
                Log.d(TAG, "Sending single-part SMS to $recipient")
                // The single-part path sends the original body and tracks it under the plain
                // message ID.
                smsManager?.sendTextMessage(recipient, null, body, sentIntent, deliveredIntent)
                Log.d(TAG, "sendTextMessage called successfully")
            } else {
                // Multi-part message
                Log.d(TAG, "Sending multi-part SMS to $recipient (${parts.size} parts)")
                val sentIntents = ArrayList<PendingIntent>()
                val deliveredIntents = ArrayList<PendingIntent>()
                
                for (i in 0 until parts.size) {
                    // Each part gets its own ID, "<id>_<index>", and so its own request code. This
                    // keeps the part PendingIntents distinct, because Android treats
                    // PendingIntents whose intents differ only in extras as the same one.
                    sentIntents.add(createSentPendingIntent("${message.id}_$i", recipient))
                    deliveredIntents.add(createDeliveredPendingIntent("${message.id}_$i", recipient))
                }
                
                smsManager?.sendMultipartTextMessage(
                    recipient, null, parts, sentIntents, deliveredIntents
                )
                Log.d(TAG, "sendMultipartTextMessage called successfully")
            }
            
            Log.d(TAG, "SMS queued for sending to $recipient")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send SMS", e)
            reportMessageError(message.id, e.message)
            // Rethrowing hands the error on to the caller's catch block after it has been reported
            // here.
            throw e
        }
    }
    
    private fun createSentPendingIntent(messageId: String, recipient: String): PendingIntent {
        val intent = Intent(this, SmsSentReceiver::class.java).apply {
            putExtra("message_id", messageId)
            putExtra("recipient", recipient)
        }
        
        // The request code comes from the message ID's hash, so each message ID gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras if the same code is used
        // again.
        return PendingIntent.getBroadcast(
            this,
            messageId.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
    
    private fun createDeliveredPendingIntent(messageId: String, recipient: String): PendingIntent {
        val intent = Intent(this, SmsDeliveredReceiver::class.java).apply {
            putExtra("message_id", messageId)
            putExtra("recipient", recipient)
        }
        
        return PendingIntent.getBroadcast(
            this,
            messageId.hashCode() + 1000,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
    
    /**
     * No real MMS is sent. A message with mediaUrl becomes an SMS whose text carries the URL, and
     * one without a URL is sent exactly as it came.
     */
    private suspend fun sendMms(message: Message) {
        val recipient = message.recipient ?: throw IllegalArgumentException("No recipient")
        
        try {
            // MMS is sent as SMS, with the media URL appended to the text
            val text = message.body ?: ""
            
            if (message.mediaUrl != null) {
                Log.d(TAG, "MMS with media to $recipient: ${message.mediaUrl}")
                
                // Fallback: send text with URL
                val fullText = if (text.isNotEmpty()) {
                    "$text\n\nMedia: ${message.mediaUrl}"
                } else {
                    "Media message: ${message.mediaUrl}"
                }
                
                // The copy clears mediaUrl and sets the type to "sms", so the rewritten message
                // carries no media reference beyond the text.
                sendSms(message.copy(body = fullText, type = "sms", mediaUrl = null))
                Log.w(TAG, "MMS sent as SMS fallback to $recipient")
            } else {
                sendSms(message)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send MMS", e)
            throw e
        }
    }
    
    private suspend fun reportMessageError(messageId: String, error: String?) {
        try {
            val request = UpdateMessageStatusRequest(
                messageId = messageId,
                status = "failed",
                error = error
            )
            // The response is not checked, and exceptions are only logged, so a failed report
            // never stops the polling loop.
            ApiClient.apiService?.updateMessageStatus(request)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to report message error", e)
        }
    }
    
    private fun getAppVersion(): String {
        return try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            // Falls back to "1.0.0" when versionName is null or the package lookup throws.
            packageInfo.versionName ?: "1.0.0"
        } catch (e: Exception) {
            "1.0.0"
        }
    }
    
    private fun getCurrentTimestamp(): String {
        // Formats the current time as an ISO-8601 UTC timestamp with a literal 'Z', to whole
        // seconds. Setting the time zone to UTC is required because the 'Z' is only quoted text,
        // not a computed offset.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(Date())
    }
    
    private fun getPhoneNumber(): String? {
        // Phone number lookup is not implemented
        return null
    }
}
