/*
 * Groups static helpers for staying alive under power saving: checks and settings intents for the
 * battery-optimisation and exact-alarm exemptions, a one-shot keep-alive alarm aimed at
 * KeepAliveReceiver, and acquiring and releasing a timed partial wake lock. The intent builders
 * only return an Intent, and the caller must start the activity. setupKeepAliveAlarms and
 * cancelKeepAliveAlarms build identical PendingIntents so that cancel finds the one that setup
 * registered. The receiver calls setup again on each firing, which keeps the one-minute cycle
 * going.
 */
package com.ellebex.app.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import com.ellebex.app.receiver.KeepAliveReceiver

class PowerManagementUtils {
    
    companion object {
        private const val TAG = "PowerManagementUtils"
        /**
         * Delay from now until the next keep-alive broadcast, for example a setup at t=5000 ms
         * fires at about 65000 ms; each firing re-arms, so the receiver runs about once per
         * interval.
         */
        private const val KEEP_ALIVE_INTERVAL = 60000L // 1 minute
        
        fun isIgnoringBatteryOptimizations(context: Context): Boolean {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            return powerManager.isIgnoringBatteryOptimizations(context.packageName)
        }
        
        fun requestIgnoreBatteryOptimizations(context: Context): Intent {
            Log.d(TAG, "🔋 Demande d'exemption des optimisations de batterie")
            return Intent().apply {
                action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                // The package: URI names this app as the one the system dialog asks about.
                data = Uri.parse("package:${context.packageName}")
                // NEW_TASK lets the returned intent be started from a context that is not an
                // activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }
        
        fun openBatteryOptimizationSettings(context: Context): Intent {
            Log.d(TAG, "⚙️ Ouverture des paramètres d'optimisation de batterie")
            return Intent().apply {
                action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }
        
        fun setupKeepAliveAlarms(context: Context) {
            Log.d(TAG, "⏰ Configuration des alarmes keep-alive")
            
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(context, KeepAliveReceiver::class.java).apply {
                action = KeepAliveReceiver.ACTION_KEEP_ALIVE
            }
            
            // Request code 1001 plus an intent with the same component and action identify one
            // PendingIntent; cancelKeepAliveAlarms must use the same pair to match it, and
            // FLAG_UPDATE_CURRENT reuses that PendingIntent instead of creating a second one.
            val pendingIntent = PendingIntent.getBroadcast(
                context, 1001, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            
            // Annuler l'alarme précédente
            alarmManager.cancel(pendingIntent)
            
            val triggerTime = System.currentTimeMillis() + KEEP_ALIVE_INTERVAL
            
            // setExactAndAllowWhileIdle can fire during Doze but can throw, for example a
            // SecurityException when exact alarms are not permitted; the catch then falls back to
            // set, which the system may deliver late.
            try {
                // Alarme exacte avec wake up (Android 6+)
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerTime,
                    pendingIntent
                )
                Log.d(TAG, "✅ Alarme exacte configurée (Android 6+)")
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erreur lors de la configuration de l'alarme: ${e.message}")
                // Fallback
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
                Log.d(TAG, "🔄 Alarme simple configurée en fallback")
            }
        }
        
        fun cancelKeepAliveAlarms(context: Context) {
            Log.d(TAG, "🛑 Annulation des alarmes keep-alive")
            
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(context, KeepAliveReceiver::class.java).apply {
                action = KeepAliveReceiver.ACTION_KEEP_ALIVE
            }
            
            val pendingIntent = PendingIntent.getBroadcast(
                context, 1001, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            
            alarmManager.cancel(pendingIntent)
        }
        
        fun acquireWakeLock(context: Context, tag: String): PowerManager.WakeLock? {
            return try {
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                val wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "$tag:SmsGatewayWakeLock"
                )
                // The timeout releases the lock after 10 minutes (600000 ms) even if
                // releaseWakeLock is never called.
                wakeLock.acquire(10 * 60 * 1000L) // 10 minutes max
                Log.d(TAG, "🔓 WakeLock acquis pour $tag")
                wakeLock
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erreur acquisition WakeLock: ${e.message}")
                // Callers get null on failure and can pass it straight to releaseWakeLock, which
                // ignores null.
                null
            }
        }
        
        fun releaseWakeLock(wakeLock: PowerManager.WakeLock?, tag: String) {
            try {
                wakeLock?.let {
                    // isHeld is checked because the timed lock may already have expired, and
                    // releasing a lock that is not held throws.
                    if (it.isHeld) {
                        it.release()
                        Log.d(TAG, "🔒 WakeLock libéré pour $tag")
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erreur libération WakeLock: ${e.message}")
            }
        }
        
        fun canScheduleExactAlarms(context: Context): Boolean {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            return alarmManager.canScheduleExactAlarms()
        }
        
        fun requestScheduleExactAlarms(context: Context): Intent {
            return Intent().apply {
                action = Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
                data = Uri.parse("package:${context.packageName}")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }
    }
}
