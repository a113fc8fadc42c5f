/*
 * Snapshot of a service's run and connection state, its last heartbeat time and its
 * processed-message count.
 */
package com.ellebex.app.data.models

data class ServiceStatus(
    val isRunning: Boolean,
    val isConnected: Boolean,
    val lastHeartbeat: Long?,
    val messagesProcessed: Int,
    val deviceId: String?
)
