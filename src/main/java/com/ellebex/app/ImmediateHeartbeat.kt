/*
 * Sends one delayed heartbeat through the service.
 */
package com.ellebex.app

import kotlinx.coroutines.delay

internal class ImmediateHeartbeat(private val delayMs: Long, private val service: SmsGatewayService) {
    suspend fun run() {
        delay(delayMs)
        // Both conditions are checked after the wait, so a disconnect or stop during the delay
        // cancels the heartbeat.
        if (service.prefs.isConnected && SmsGatewayService.isServiceRunning()) {
            service.performHeartbeat()
        }
    }
}
