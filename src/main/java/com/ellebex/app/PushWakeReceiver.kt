/*
 * Handles a wake broadcast by keeping the receiver open with goAsync and a 30-second partial wake
 * lock, then doing the work on an IO coroutine. The coroutine checks the connection and service
 * flags in PreferencesManager. It then either asks the running SmsGatewayService to poll pending
 * jobs or starts the service. The finally block releases the wake lock if it is still held and
 * finishes the pending result, including on the early-return path.
 */
package com.ellebex.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PushWakeReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "PushWakeReceiver"
        const val ACTION_INSTANT_PUSH_WAKE = "com.ellebex.app.ACTION_INSTANT_PUSH_WAKE"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) return
        // Any non-null action is handled the same way. A null intent or action returns before
        // goAsync, so no pending result is left open.
        val action = intent.action ?: return
        Log.i(TAG, "Received wake broadcast action: $action")

        // Keep the broadcast alive until the background work finishes
        val pendingResult = goAsync()

        val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
        val wakeLock = pm?.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
            "SmsGateway::PushWakeLock"
        )

        try {
            // The timeout makes the system drop the lock after 30,000 ms, even if the release
            // below never runs.
            wakeLock?.acquire(30 * 1000L)
            AppLogger.log("Push Wake", "\u26a1 Instant Web/API push event received - Activating node")
        } catch (e: Exception) {
            // Ignore
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // 1. Check if active
                val prefs = PreferencesManager(context)
                if (!prefs.isConnected || !prefs.serviceEnabled) {
                    return@launch
                }

                // 2. Fetch pending jobs immediately!
                val service = SmsGatewayService.instance
                if (service != null && SmsGatewayService.isServiceRunning()) {
                    service.pollAndProcessPendingJobs(3)
                } else {
                    // Start service to run the fetch poll
                    SmsGatewayService.start(context)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error handling push wake event", e)
            } finally {
                try {
                    if (wakeLock != null && wakeLock.isHeld) wakeLock.release()
                } catch (e: Exception) { }
                pendingResult.finish()
            }
        }
    }
}
