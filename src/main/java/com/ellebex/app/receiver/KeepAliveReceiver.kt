/*
 * Runs each time the keep-alive alarm fires: when a device id is stored, it restarts the SMS
 * service and arms the next alarm through PowerManagementUtils.setupKeepAliveAlarms, so each
 * delivery schedules the following one.
 */
package com.ellebex.app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.ellebex.app.service.SmsService
import com.ellebex.app.utils.PowerManagementUtils
import com.ellebex.app.utils.PreferencesManager

class KeepAliveReceiver : BroadcastReceiver() {
    
    companion object {
        private const val TAG = "KeepAliveReceiver"
        /**
         * Must match the action that PowerManagementUtils puts on the alarm intent; any other
         * action reaching onReceive is ignored.
         */
        const val ACTION_KEEP_ALIVE = "com.ellebex.app.ACTION_KEEP_ALIVE"
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "💓 Keep alive receiver appelé avec action: ${intent.action}")
        
        when (intent.action) {
            ACTION_KEEP_ALIVE -> {
                Log.d(TAG, "🔄 Vérification du service SMS")
                
                // Vérifier si la configuration existe
                val preferencesManager = PreferencesManager(context)
                // With no device id the alarm is not re-armed, so the chain of alarms ends here
                // until something calls setupKeepAliveAlarms again.
                if (!preferencesManager.getDeviceId().isNullOrEmpty()) {
                    Log.d(TAG, "✅ Redémarrage préventif du service SMS")
                    // Redémarrer le service au cas où
                    SmsService.startService(context)
                    
                    // Reprogrammer la prochaine alarme
                    PowerManagementUtils.setupKeepAliveAlarms(context)
                } else {
                    Log.w(TAG, "⚠️ Pas de configuration, service non redémarré")
                }
            }
        }
    }
}
