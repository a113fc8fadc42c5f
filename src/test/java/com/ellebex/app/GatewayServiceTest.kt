/*
 * Drives SmsGatewayService against GatewayServerRule. A queued job is fetched and sent through
 * Robolectric's shadow SmsManager, then answered by firing its sent PendingIntent with a chosen
 * result code. The report posted to the server is checked along with counters, log lines,
 * connection state and notifications. A third case stops the server to watch the state move to
 * RECONNECTING and then to DISCONNECTED.
 */
package com.ellebex.app

import android.app.Activity
import android.app.NotificationManager
import android.telephony.SmsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GatewayServiceTest {
    @get:Rule val gateway = GatewayServerRule()

    private val smsManager get() = gateway.app.getSystemService(SmsManager::class.java)
    private val notificationTitles get() = shadowOf(gateway.app.getSystemService(NotificationManager::class.java))
        .allNotifications.map { it.extras.getString("android.title") }

    /** Starts the service with one job queued, waits for the send and answers it with the given result. */
    private fun sendOneJob(resultCode: Int): String {
        // The recipient has spaces and punctuation; the checks below expect the service to send to
        // "+15550001".
        gateway.jobs += """{"message_id":"m1","recipient":"+1 (555) 0001","message":"hello"}"""
        Robolectric.buildService(SmsGatewayService::class.java).create()
        gateway.waitFor { shadowOf(smsManager).lastSentTextMessageParams != null }
        val sent = shadowOf(smsManager).lastSentTextMessageParams
        assertEquals("+15550001", sent.destinationAddress)
        assertEquals("hello", sent.text)
        // Sending the captured sent PendingIntent with resultCode delivers the broadcast the radio
        // would, which leads to the result report awaited next.
        sent.sentIntent.send(gateway.app, resultCode, null)
        gateway.waitFor { gateway.bodies("/api/gateway/result").isNotEmpty() }
        return gateway.bodies("/api/gateway/result").single()
    }

    @Test
    fun pollsSendsAndReportsTheResult() {
        gateway.prefs.notifSmsEnabled = true
        val result = sendOneJob(Activity.RESULT_OK)
        assertTrue(result, result.contains("\"message_id\":\"m1\"") && result.contains("\"status\":\"sent\""))
        assertEquals(1, gateway.prefs.messagesSentToday)
        // Heartbeat requests must carry the stored token "tok-1" in the X-Gateway-Token header.
        assertTrue(gateway.requests.first { it.path!!.startsWith("/api/gateway/heartbeat") }.getHeader("X-Gateway-Token") == "tok-1")
        assertEquals(ConnectionState.ONLINE, SmsGatewayService.currentConnectionState)
        assertTrue(SmsGatewayService.isServiceRunning())
        assertTrue(AppLogger.getAllLogs().any { it.contains("[SMS Success]") && it.contains("m1") })
        // The last-sync stamp is awaited rather than asserted at once, so the test holds if it is
        // written after the result request.
        gateway.waitFor { gateway.prefs.lastSyncTimestamp != "Never" }
        assertTrue(notificationTitles.contains("SMS sent"))
    }

    @Test
    fun failedSendIsReportedWithItsErrorAndHonoursTheAppToggle() {
        // With app notifications off, no "SMS failed" notification may appear even though the send
        // fails.
        gateway.prefs.notifAppEnabled = false
        val result = sendOneJob(SmsManager.RESULT_ERROR_NO_SERVICE)
        // RESULT_ERROR_NO_SERVICE must become a readable reason that names SIM 1.
        assertTrue(result, result.contains("\"status\":\"failed\"") && result.contains("No cellular network service on SIM 1"))
        assertEquals(1, gateway.prefs.messagesFailedToday)
        assertTrue(AppLogger.getAllLogs().any { it.contains("[SMS Failed]") })
        assertTrue(notificationTitles.none { it == "SMS failed" })
    }

    @Test
    fun unreachableServerMeansReconnecting() {
        // Stopping the server before the service is created makes every request fail.
        gateway.server.shutdown()
        Robolectric.buildService(SmsGatewayService::class.java).create()
        gateway.waitFor { SmsGatewayService.currentConnectionState == ConnectionState.RECONNECTING }
        assertTrue(AppLogger.getAllLogs().any { it.contains("[Reconnecting]") })
        // onDestroy is called directly on the live instance, and the state must drop to
        // DISCONNECTED at once.
        SmsGatewayService.instance!!.onDestroy()
        assertEquals(ConnectionState.DISCONNECTED, SmsGatewayService.currentConnectionState)
    }
}
