/*
 * After a fixed one-second pause, sends a heartbeat and then polls for and processes pending jobs,
 * in that order.
 */
package com.ellebex.app

import kotlinx.coroutines.delay

internal class NetworkAvailableTask(private val service: SmsGatewayService) {
    suspend fun run() {
        delay(1000)
        service.performHeartbeat()
        service.pollAndProcessPendingJobs()
    }
}
