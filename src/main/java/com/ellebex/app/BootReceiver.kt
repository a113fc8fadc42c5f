/*
 * Keeps a background gateway service running by reacting to boot and package-update broadcasts and
 * to two alarm broadcasts that this class schedules for itself. Each alarm fires once, and
 * onReceive schedules the next one when it handles it, so the alarms form a chain. The watchdog
 * chain restarts the service if it has stopped. The wake-pulse chain holds a wake lock and either
 * asks the running service to poll or starts it. Nothing is done, and no alarm is rescheduled,
 * unless the preferences report both connected and service-enabled, so turning either off ends
 * both chains.
 */
package com.ellebex.app

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BootReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "BootReceiver"
        /**
         * These action strings are also the only thing that makes the two PendingIntents different
         * besides their request codes, so the schedule and cancel methods must use the same value.
         */
        const val ACTION_WATCHDOG_KEEPALIVE = "com.ellebex.app.ACTION_WATCHDOG_KEEPALIVE"
        const val ACTION_WAKE_PULSE = "com.ellebex.app.ACTION_WAKE_PULSE"

        /**
         * This is the delay from each firing to the next. For example, a firing handled at
         * elapsedRealtime 1,000,000 schedules the next one for 1,060,000.
         */
        private const val WATCHDOG_INTERVAL_MS = 60_000L // 1 minute
        private const val WAKE_PULSE_INTERVAL_MS = 15_000L // 15 seconds

        /**
         * Schedules an exact alarm, falling back to an inexact alarm on Android 12+ (API 31+)
         * when exact alarms aren't allowed, and to a standard alarm if scheduling throws.
         */
        private fun setAlarmSafely(alarmManager: AlarmManager, triggerElapsed: Long, pendingIntent: PendingIntent) {
            // The fallbacks run in this order: exact alarm, then inexact alarm, then a plain
            // set(). Any exception from the first two drops to set(), and a failure there is only
            // logged.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // On API 31+ an exact alarm without permission throws SecurityException, so
                    // the permission is checked first and the code uses a deferrable alarm that
                    // still wakes the device.
                    if (alarmManager.canScheduleExactAlarms()) {
                        alarmManager.setExactAndAllowWhileIdle(
                            AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            triggerElapsed,
                            pendingIntent
                        )
                    } else {
                        // Fallback to non-exact inexact wake-up schedule if permission isn't active
                        alarmManager.setAndAllowWhileIdle(
                            AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            triggerElapsed,
                            pendingIntent
                        )
                    }
                } else {
                    // Below API 31, exact alarms need no runtime permission check.
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        triggerElapsed,
                        pendingIntent
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exact alarm schedule failed, falling back to standard alarm", e)
                try {
                    // set() gives no idle allowance, so this alarm may be held back while the
                    // device is idle.
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerElapsed, pendingIntent)
                } catch (f: Exception) {
                    Log.e(TAG, "All alarm schedule attempts failed", f)
                }
            }
        }

        fun scheduleWatchdog(context: Context) {
            try {
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val intent = Intent(context, BootReceiver::class.java).apply {
                    action = ACTION_WATCHDOG_KEEPALIVE
                }
                // Request code 101 plus the action identify this alarm. Scheduling again with an
                // equal PendingIntent replaces the pending alarm rather than adding a second one.
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    101,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                // Elapsed realtime keeps counting through sleep and ignores wall-clock changes,
                // which matches ELAPSED_REALTIME_WAKEUP.
                val triggerAt = SystemClock.elapsedRealtime() + WATCHDOG_INTERVAL_MS
                setAlarmSafely(alarmManager, triggerAt, pendingIntent)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to schedule watchdog", e)
            }
        }

        fun scheduleWakePulse(context: Context) {
            try {
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val intent = Intent(context, BootReceiver::class.java).apply {
                    action = ACTION_WAKE_PULSE
                }
                // Request code 102 keeps the wake-pulse alarm separate from the watchdog's 101.
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    102,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                // For example, a pulse handled at 500,000 ms schedules the next one for 515,000
                // ms.
                val triggerAt = SystemClock.elapsedRealtime() + WAKE_PULSE_INTERVAL_MS
                setAlarmSafely(alarmManager, triggerAt, pendingIntent)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to schedule wake pulse", e)
            }
        }

        fun cancelWatchdog(context: Context) {
            try {
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val intent = Intent(context, BootReceiver::class.java).apply {
                    action = ACTION_WATCHDOG_KEEPALIVE
                }
                // To cancel, this must build a PendingIntent equal to the scheduled one, with the
                // same component, action and request code. Otherwise nothing is cancelled.
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    101,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                alarmManager.cancel(pendingIntent)
                Log.i(TAG, "Cancelled watchdog alarm")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to cancel watchdog", e)
            }
        }

        fun cancelWakePulse(context: Context) {
            try {
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val intent = Intent(context, BootReceiver::class.java).apply {
                    action = ACTION_WAKE_PULSE
                }
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    102,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                alarmManager.cancel(pendingIntent)
                Log.i(TAG, "Cancelled wake pulse alarm")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to cancel wake pulse", e)
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast with no action is ignored.
        val action = intent.action ?: return
        Log.i(TAG, "Received broadcast intent action: $action")

        val prefs = PreferencesManager(context)
        // Returning here also skips rescheduling, so an alarm that fires while either flag is off
        // stops its chain.
        if (!prefs.isConnected || !prefs.serviceEnabled) {
            Log.i(TAG, "Gateway not connected or relay service disabled by user, ignoring action: $action")
            return
        }

        when (action) {
            // These are the standard boot and self-update actions plus two vendor quick-boot
            // actions, all handled the same way.
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            "android.intent.action.QUICKBOOT_POWERON",
            "com.htc.intent.action.QUICKBOOT_POWERON" -> {
                // Pending alarms do not survive a reboot, so both chains are started again here
                // along with the service.
                if (prefs.autoStartOnBoot && prefs.serviceEnabled) {
                    AppLogger.log("System", "Device reboot/update detected - auto-starting SMS Gateway Service")
                    SmsGatewayService.start(context)
                    scheduleWatchdog(context)
                    scheduleWakePulse(context)
                }
            }

            ACTION_WATCHDOG_KEEPALIVE -> {
                // Restart the service if it has stopped while still enabled
                val pendingResult = goAsync()
                try {
                    if (prefs.serviceEnabled && !SmsGatewayService.isServiceRunning()) {
                        AppLogger.log("Watchdog", "SMS Gateway service was inactive - restarting background worker")
                        SmsGatewayService.start(context)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Watchdog error", e)
                } finally {
                    // Reschedule next watchdog
                    if (prefs.serviceEnabled) {
                        scheduleWatchdog(context)
                    }
                    pendingResult.finish()
                }
            }

            ACTION_WAKE_PULSE -> {
                // Hold a partial wake lock while the service polls for pending jobs
                val pendingResult = goAsync()
                // If the power service is missing, wakeLock stays null, and every later use is
                // null-safe.
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
                val wakeLock = powerManager?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmsGateway::WakePulseLock")
                try {
                    // The timeout releases the lock by itself if the release in the coroutine
                    // never runs.
                    wakeLock?.acquire(25_000L) // Max 25 seconds
                } catch (e: Exception) {
                    // ignore
                }

                // The work runs on an IO coroutine in a fresh scope. The broadcast stays open
                // through pendingResult until the finally block finishes it.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        if (prefs.serviceEnabled) {
                            val serviceInstance = SmsGatewayService.instance
                            // The service is polled only if it has an instance and also reports
                            // running. In any other case it is started again.
                            if (serviceInstance != null && SmsGatewayService.isServiceRunning()) {
                                // Service running normally, request a quick poll
                                serviceInstance.pollAndProcessPendingJobs(3)
                            } else {
                                SmsGatewayService.start(context)
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Wake pulse error", e)
                    } finally {
                        // The next pulse is scheduled before the lock is released and the
                        // broadcast is finished.
                        if (prefs.serviceEnabled) {
                            scheduleWakePulse(context)
                        }
                        try {
                            // The lock may already have been released by the 25-second timeout.
                            // Releasing a lock that is not held throws, so isHeld is checked
                            // first.
                            if (wakeLock?.isHeld == true) wakeLock.release()
                        } catch (e: Exception) {
                            // ignore
                        }
                        pendingResult.finish()
                    }
                }
            }
        }
    }
}
