package com.ellebex.app

// Trigger a small fast poll
internal class TriggerFastPoll(private val service: SmsGatewayService) {
    suspend fun run() {
        // Passes 3 rather than the default argument that NetworkAvailableTask uses.
        service.pollAndProcessPendingJobs(3)
    }
}
