/*
 * Checks the receivers and the push service that keep the gateway alive. Each broadcast is sent
 * explicitly, and the main looper is idled so its receiver has run. Tests then look at the next
 * started service, the scheduled AlarmManager alarms, or a fast poll, which the rule records as a
 * jobs request with limit=3. runningService() creates the service and clears the start it
 * recorded, so later starts or polls come from the broadcast alone.
 */
package com.ellebex.app

import android.app.AlarmManager
import android.content.Intent
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReceiversTest {
    @get:Rule val gateway = GatewayServerRule()

    private val app get() = gateway.app
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    private fun broadcast(receiver: Class<*>, action: String) {
        app.sendBroadcast(Intent(app, receiver).setAction(action))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertServiceStarted() =
        assertEquals(SmsGatewayService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

    private fun runningService() =
        Robolectric.buildService(SmsGatewayService::class.java).create().get().also { shadowOf(app).clearStartedServices() }

    private fun assertFastPoll() =
        gateway.waitFor { gateway.requests.any { it.path == "/api/gateway/jobs?limit=3" } }

    @Test
    fun bootStartsServiceAndBothAlarms() {
        broadcast(BootReceiver::class.java, Intent.ACTION_BOOT_COMPLETED)
        assertServiceStarted()
        assertEquals(2, alarms.size)
    }

    @Test
    fun unpairedGatewayIgnoresBootAndWatchdog() {
        // Only the connected flag is dropped while the URL and token remain, so the flag alone
        // must make boot and watchdog do nothing.
        gateway.prefs.isConnected = false
        broadcast(BootReceiver::class.java, Intent.ACTION_BOOT_COMPLETED)
        broadcast(BootReceiver::class.java, BootReceiver.ACTION_WATCHDOG_KEEPALIVE)
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(alarms.isEmpty())
    }

    @Test
    fun watchdogRestartsStoppedServiceAndWakePulsePolls() {
        broadcast(BootReceiver::class.java, BootReceiver.ACTION_WATCHDOG_KEEPALIVE)
        assertServiceStarted()
        assertEquals(2, alarms.size)
        // With the service now running, a wake pulse must poll at once rather than start anything.
        runningService()
        broadcast(BootReceiver::class.java, BootReceiver.ACTION_WAKE_PULSE)
        assertFastPoll()
    }

    @Test
    fun pushWakeStartsServiceOrPollsNow() {
        broadcast(PushWakeReceiver::class.java, PushWakeReceiver.ACTION_INSTANT_PUSH_WAKE)
        // The push wake starts the service asynchronously, so the start is awaited before it is
        // asserted.
        gateway.waitFor { shadowOf(app).peekNextStartedService() != null }
        assertServiceStarted()
        runningService()
        broadcast(PushWakeReceiver::class.java, PushWakeReceiver.ACTION_INSTANT_PUSH_WAKE)
        assertFastPoll()
    }

    @Test
    fun pushTokenIsStoredAndSentAndMessageTriggersFastPoll() {
        runningService()
        // Creating the messaging service directly lets the test call its callbacks without
        // Firebase delivering anything.
        val messaging = Robolectric.buildService(GatewayFirebaseMessagingService::class.java).create().get()
        messaging.onNewToken("push-token-7")
        assertEquals("push-token-7", gateway.prefs.fcmToken)
        // The new token must reach the server in a heartbeat body under "fcm_token".
        gateway.waitFor { gateway.bodies("/api/gateway/heartbeat").any { it.contains("\"fcm_token\":\"push-token-7\"") } }
        // A data message of type "wake" must trigger the same fast poll as the wake broadcasts.
        messaging.onMessageReceived(RemoteMessage.Builder("gateway@push").addData("type", "wake").build())
        assertFastPoll()
    }
}
