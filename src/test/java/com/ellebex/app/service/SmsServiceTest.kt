/*
 * Robolectric tests for SmsService, the delivery-report receiver and the keep-alive alarm, all run
 * against a MockWebServer on the loopback address. The dispatcher records each request and wraps
 * every reply as {"success":true,"data":...}. It serves the pending messages only once, and only
 * after the SIM list has been asked for, so the service already knows the SIMs when the messages
 * arrive. setUp stores the device id, API key and server URL, and resets the ApiClient singleton,
 * before any test builds the service. Background requests are awaited with waitFor, which keeps
 * running the main looper until a condition holds or ten seconds pass.
 */
package com.ellebex.app.service

import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.os.Binder
import android.os.Looper
import android.telephony.SmsManager
import com.android.internal.telephony.ISms
import com.ellebex.app.data.api.ApiClient
import com.ellebex.app.receivers.SmsDeliveredReceiver
import com.ellebex.app.utils.PowerManagementUtils
import com.ellebex.app.utils.PreferencesManager
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers

/** SmsService polls, sends and reports; delivery reports; keep-alive chain. */
@RunWith(RobolectricTestRunner::class)
class SmsServiceTest {
    private val server = MockWebServer()
    /**
     * The dispatcher adds to this on the server's threads while the test reads it, so it must be a
     * thread-safe list.
     */
    private val requests = CopyOnWriteArrayList<RecordedRequest>()
    /**
     * This is released by the first /sims request and holds the pending-messages reply until then.
     */
    private val simsAsked = CountDownLatch(1)
    @Volatile private var pending = """[{"id":"m1","recipient":"+15550001","content":"Hello"}]"""
    /**
     * This is a getter so that each use gets the application Robolectric created for the current
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                val path = request.path!!
                val data = when {
                    path.endsWith("/messages/pending") -> {
                        // The wait is capped at five seconds and its result is ignored, so the
                        // pending list is still served if /sims never comes.
                        simsAsked.await(5, TimeUnit.SECONDS)
                        // The first poll gets the messages and every later poll gets an empty
                        // list, so each message is sent once.
                        pending.also { pending = "[]" }
                    }
                    // SIM 5 maps to subscription 4. Only this list request releases the latch.
                    path == "/sims" -> """[{"id":5,"subscription_id":4}]""".also { simsAsked.countDown() }
                    // SIM 6 is not in the list above, so its subscription (9) can only be found by
                    // this single-SIM lookup.
                    path == "/sims/6" -> """{"id":6,"subscription_id":9}"""
                    else -> "null"
                }
                // Any unmatched path, such as status reports and heartbeats, is answered with
                // success and null data.
                return MockResponse().setBody("""{"success":true,"data":$data}""")
            }
        }
        // Port 0 lets the system choose a free port; server.url() then reports it.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val prefs = PreferencesManager(app)
        prefs.setDeviceId("dev1")
        // saveApiKey and saveApiBaseUrl are suspend functions, so they run inside runBlocking.
        runBlocking { prefs.saveApiKey("key1"); prefs.saveApiBaseUrl(server.url("/").toString()) }
        // The client is a process-wide object: unset it so each test starts as a fresh app does.
        ApiClient::class.java.getDeclaredField("apiService").apply { isAccessible = true }.set(ApiClient, null)
    }

    @After fun tearDown() = server.shutdown()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            // If time runs out, the paths requested so far go into the error, which shows how far
            // the service got.
            check(System.currentTimeMillis() < end) { "timed out; requests: ${requests.map { it.path }}" }
            shadowOf(Looper.getMainLooper()).idle()
            // Idling runs main-thread callbacks such as receivers. The short sleep gives the
            // service's background threads time to make their requests.
            Thread.sleep(20)
        }
    }

    /**
     * Reading an Okio buffer consumes it, so this reads a clone and the same recorded body can be
     * read again.
     */
    private fun body(path: String) = requests.first { it.path == path }.body.clone().readUtf8()

    @Test fun serviceSendsPendingMessageReportsItAndBeats() {
        // Radio stand-in: the default SmsManager asks the SMS service for its subscription.
        ShadowServiceManager.addBinderService("isms", ISms::class.java,
            ReflectionHelpers.createDelegatingProxy(ISms::class.java, object {
                // Both methods are found by name on this object by the delegating proxy. Here the
                // default subscription is 1.
                fun getPreferredSmsSubscription() = 1
                fun asBinder() = Binder()
            }))
        val service = Robolectric.buildService(SmsService::class.java).create()
        try {
            // A status report for m1 is only made after the send, so waiting for it also means the
            // SMS has been handed to SmsManager.
            waitFor { requests.any { it.path == "/messages/m1/status" } }
            val sms = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams
            assertEquals("+15550001", sms.destinationAddress)
            assertEquals("Hello", sms.text)
            val status = requests.first { it.path == "/messages/m1/status" }
            assertEquals("PUT", status.method)
            assertEquals("key1", status.getHeader("x-api-key"))
            assertTrue(body("/messages/m1/status").contains("\"status\":\"sent\""))
            // The heartbeat timestamp in the preferences changes from zero only after a heartbeat
            // call, which the next line then inspects.
            waitFor { runBlocking { PreferencesManager(app).lastHeartbeat.first() } > 0 }
            assertTrue(body("/devices/dev1/heartbeat").contains("\"phone_id\":\"dev1\""))
        } finally {
            // The service is destroyed even when an assertion fails, so it does not keep polling
            // into the next test.
            service.destroy()
        }
    }

    @Test fun deliveryReportBecomesStatusUpdate() {
        val intent = Intent(app, SmsDeliveredReceiver::class.java)
            .putExtra(SmsDeliveredReceiver.EXTRA_MESSAGE_ID, "m9")
        // The ordered broadcast starts with RESULT_OK, the code a successful delivery report
        // carries, and the receiver reads it as "delivered".
        app.sendOrderedBroadcast(intent, null, null, null, Activity.RESULT_OK, null, null)
        waitFor { requests.any { it.path == "/messages/status" } }
        val body = body("/messages/status")
        // The body is passed as the assertion message, so a failure shows what was actually sent.
        assertTrue(body, body.contains("\"messageId\":\"m9\"") && body.contains("\"status\":\"delivered\""))
    }

    @Test fun simComesFromMessageSubscriptionThenCachedSimListThenSimLookup() {
        // Each message uses a different source for its subscription. "a" names subscription 3
        // directly. "b" names SIM 5, found as subscription 4 in the cached list. "c" names SIM 6,
        // which needs the /sims/6 lookup and gets subscription 9.
        pending = """[{"id":"a","recipient":"1","content":"A","subscription_id":3},
            {"id":"b","recipient":"2","content":"B","sim_id":"5"},
            {"id":"c","recipient":"3","content":"C","sim_id":"6"}]"""
        val service = Robolectric.buildService(SmsService::class.java).create()
        try {
            waitFor { requests.any { it.path == "/messages/c/status" } }
            fun sentOn(subId: Int) = shadowOf(SmsManager.getSmsManagerForSubscriptionId(subId)).lastSentTextMessageParams.text
            assertEquals("A", sentOn(3))
            assertEquals("B", sentOn(4))
            assertEquals("C", sentOn(9))
            // SIM 5 was resolved from the cached list, so no lookup request is expected for it.
            assertTrue(requests.none { it.path == "/sims/5" })
        } finally {
            service.destroy()
        }
    }

    @Test fun keepAliveAlarmRestartsServiceUntilDeviceIdIsMissing() {
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        PowerManagementUtils.setupKeepAliveAlarms(app)
        // single() also checks that setup scheduled exactly one alarm.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SmsService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // After starting the service, the alarm is scheduled again, so there is still exactly one.
        assertEquals(1, alarms.scheduledAlarms.size)

        // With the device id cleared, firing the alarm should neither start the service nor
        // schedule the next alarm, which ends the chain.
        PreferencesManager(app).setDeviceId("")
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
