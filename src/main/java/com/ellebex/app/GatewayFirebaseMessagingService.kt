/*
 * Handles Firebase Cloud Messaging callbacks for the gateway. A refreshed token is saved in
 * PreferencesManager, and if the gateway is already registered, SmsGatewayService is asked for an
 * immediate heartbeat on a background coroutine. A push message takes a time-limited partial wake
 * lock, then asks SmsGatewayService for a fast poll. Exceptions in either path are logged and
 * never rethrown to Firebase.
 */
package com.ellebex.app

import android.content.Context
import android.os.PowerManager
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class GatewayFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * The IO dispatcher keeps the heartbeat work off the main thread, and SupervisorJob stops one
     * failed launch from cancelling later ones.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    companion object {
        private const val TAG = "GatewayFCM"
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "New Firebase Messaging token received")
        val prefs = PreferencesManager(applicationContext)
        // The token is saved before the registration check, so it is stored even when no heartbeat
        // is sent.
        prefs.fcmToken = token

        // If gateway is already registered, deliver the new token to the server immediately
        val isRegistered = prefs.isConnected && prefs.gatewayUuid.isNotBlank() && prefs.gatewayToken.isNotBlank()
        // All three values must be set. With a false connection flag, a blank uuid or a blank
        // gateway token, the new token is only stored.
        if (isRegistered) {
            serviceScope.launch {
                try {
                    SmsGatewayService.triggerImmediateHeartbeat()
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to send heartbeat with new FCM token", e)
                }
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "FCM wake message received: data=${remoteMessage.data}")

        // Acquire partial WakeLock to ensure CPU stays awake to process delivery
        val powerManager = getSystemService(Context.POWER_SERVICE) as? PowerManager
        // If the power service cannot be cast, wakeLock is null and the acquire call below is
        // skipped.
        val wakeLock = powerManager?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmsGateway:FcmInstantWakeLock")
        try {
            // The timeout is what ends the hold, because no release call follows in this method.
            wakeLock?.acquire(45_000L) // up to 45 seconds max hold
        } catch (e: Exception) {
            Log.w(TAG, "WakeLock acquire error", e)
        }

        try {
            // This still runs if acquiring the wake lock failed, because that error is caught
            // separately.
            AppLogger.log("FCM_WAKE", "Server push wake received. Triggering fast SMS dispatch.")
            // Trigger fast-polling instantly!
            SmsGatewayService.triggerFastPoll(applicationContext)
        } catch (e: Exception) {
            Log.e(TAG, "Error handling FCM wake push", e)
        }
    }
}
