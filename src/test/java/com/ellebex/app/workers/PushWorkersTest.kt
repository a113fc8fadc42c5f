/*
 * Robolectric tests for the push-driven gateway: FCMService messages, the WorkManager workers they
 * cause, the SMS status receiver and the sticky notification. DefaultSimSmsManager gives
 * SmsManager a default subscription. PushWorkersBase writes a configured device into the
 * "sms_gateway_prefs" file, points it at a loopback MockWebServer, and runs WorkManager on a
 * synchronous executor. Because of that executor, work enqueued by a push has already run when
 * push() returns. An SMS is captured by the SmsManager shadow, fire() plays the radio's result
 * back through its PendingIntent, and take() waits for the server request that follows.
 * PushWorkersJobsTest covers each job type. PushWorkersRulesTest covers missing input, retry
 * limits, disabled devices and the daily counter.
 */
package com.ellebex.app.workers

import android.app.Activity
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Looper
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.ellebex.app.receivers.SMSStatusReceiver
import com.ellebex.app.services.ApiManager
import com.ellebex.app.services.FCMService
import com.ellebex.app.services.StickyNotificationService
import com.google.firebase.messaging.RemoteMessage
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSmsManager
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.Test

/** The SIM radio: a phone whose default SMS subscription is 1 (Robolectric has no SMS service to ask). */
@Implements(SmsManager::class)
class DefaultSimSmsManager : ShadowSmsManager() {
    @Implementation
    protected fun getSubscriptionId(): Int = 1
}

/** Shared set-up: a configured device whose server is a MockWebServer on 127.0.0.1. */
@Config(shadows = [DefaultSimSmsManager::class])
abstract class PushWorkersBase {
    protected val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Tests read and write the raw shared-preferences file the app uses, by its key names, and do
     * not go through a wrapper class.
     */
    protected val prefs get() = app.getSharedPreferences("sms_gateway_prefs", Context.MODE_PRIVATE)
    protected lateinit var server: MockWebServer
    /**
     * The date pattern and US locale match the "messages_sent_date" values that the counter tests
     * write and compare.
     */
    protected val today: String get() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    @Before
    fun setUp() {
        server = newServer()
        // commit() writes synchronously, so the values are in place before any service or worker
        // reads them. The send delay is set to zero.
        prefs.edit().putBoolean("is_configured", true).putString("api_key", "key-1")
            .putString("device_id", "dev-1").putString("server_url", server.url("/api/").toString())
            .putInt("sms_send_delay_ms", 0).commit()
        // This runs after the URL is written, so the next ApiManager use should see this test's
        // server.
        ApiManager.invalidate()
        // With SynchronousExecutor, enqueued work runs on the thread that enqueues it. That is why
        // assertions can follow a push or enqueue with no waiting.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    /** Leaves WorkManager as the app initialises it, for the test classes that run after these. */
    @After
    fun tearDown() {
        server.shutdown()
        WorkManagerTestInitHelper.closeWorkDatabase()
        // This drops the test WorkManager instance, so a later getInstance is not bound to the
        // database closed just above.
        WorkManagerImpl.setDelegate(null)
    }

    protected fun newServer() = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }

    /**
     * The pairs become the RemoteMessage data map that onMessageReceived reads. A new FCMService
     * is created for each push.
     */
    protected fun push(vararg data: Pair<String, String>) =
        Robolectric.buildService(FCMService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("gw@fcm.googleapis.com").setData(mapOf(*data)).build())

    protected fun smsManager(): SmsManager = app.getSystemService(SmsManager::class.java)!!

    /** Fires a status PendingIntent as the radio would, then lets the receiver run. */
    protected fun fire(pi: android.app.PendingIntent, code: Int) {
        // The code passed here is the result code the status receiver sees, standing in for the
        // radio's send or delivery outcome.
        pi.send(app, code, null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * This waits up to five seconds; `!!` fails the test if no request arrived.
     */
    protected fun take(s: MockWebServer = server): RecordedRequest = s.takeRequest(5, TimeUnit.SECONDS)!!

    /**
     * This reads the body buffer and consumes it, so each recorded request can be parsed only
     * once.
     */
    protected fun json(r: RecordedRequest) = JSONObject(r.body.readUtf8())
}

@RunWith(RobolectricTestRunner::class)
class PushWorkersJobsTest : PushWorkersBase() {

    @Test
    fun sendSmsPushIsSentAndReportedAsSent() {
        // The response is queued before the push, so the status report that fire() triggers gets a
        // 200.
        server.enqueue(MockResponse().setResponseCode(200))
        push("type" to "SEND_SMS", "sms_id" to "s-1", "recipient" to "+15550101", "message" to "hello")

        val sms = shadowOf(smsManager()).lastSentTextMessageParams
        assertEquals("+15550101", sms.destinationAddress)
        assertEquals("hello", sms.text)
        fire(sms.sentIntent, Activity.RESULT_OK)

        val req = take()
        assertEquals("PATCH", req.method)
        assertEquals("/api/devices/dev-1/sms-status", req.path)
        assertEquals("key-1", req.getHeader("x-api-key"))
        val item = json(req).getJSONArray("statuses").getJSONObject(0)
        assertEquals("s-1", item.getString("sms_id"))
        assertEquals("SENT", item.getString("status"))
        // A successful send reports error code 0 and adds one to today's sent counter.
        assertEquals(0, item.getInt("error_code"))
        assertEquals(1, prefs.getInt("messages_sent_today", 0))
    }

    @Test
    fun newTokenAndHeartbeatCheckSendTelemetry() {
        // The sticky battery broadcast, SIM operator and Wi-Fi capabilities feed the heartbeat
        // fields checked below: 42 of 100, charging over USB, "Op One", WIFI.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB))
        shadowOf(app.getSystemService(TelephonyManager::class.java)!!).setSimOperatorName("Op One")
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        // Two responses are queued: one for the heartbeat after the new token, one for the
        // heartbeat the HEARTBEAT_CHECK push triggers.
        repeat(2) { server.enqueue(MockResponse().setResponseCode(200)) }

        Robolectric.buildService(FCMService::class.java).create().get().onNewToken("tok-9")
        val first = take()
        assertEquals("/api/devices/dev-1/heartbeat", first.path)
        assertEquals("key-1", first.getHeader("x-api-key"))
        val hb = json(first)
        assertEquals(42, hb.getInt("battery_level"))
        assertTrue(hb.getBoolean("is_charging"))
        assertEquals("USB", hb.getString("charging_type"))
        assertEquals("Op One", hb.getString("sim_operator"))
        assertEquals("WIFI", hb.getString("network_type"))
        assertEquals("1.0.0", hb.getString("app_version"))
        assertEquals("tok-9", hb.getString("fcm_token"))

        // The timestamp is reset to zero so the last assertion shows that this second heartbeat
        // wrote it.
        prefs.edit().putLong("last_heartbeat_time", 0).commit()
        push("type" to "HEARTBEAT_CHECK")
        assertEquals("/api/devices/dev-1/heartbeat", take().path)
        assertTrue(prefs.getLong("last_heartbeat_time", 0) > 0)
    }

    @Test
    fun updateConfigStoresSettingsAndMovesCallsToNewUrl() {
        val second = newServer()
        second.enqueue(MockResponse().setResponseCode(200))
        // The new URL has a "/v2" prefix, so the next heartbeat's path shows which base URL was
        // used.
        push("type" to "UPDATE_CONFIG", "heartbeat_interval" to "10", "sms_send_delay" to "250",
            "server_url" to second.url("/v2").toString())
        assertEquals(10, prefs.getInt("heartbeat_interval_minutes", 0))
        assertEquals(250, prefs.getInt("sms_send_delay_ms", 0))

        push("type" to "HEARTBEAT_CHECK")
        assertEquals("/v2/devices/dev-1/heartbeat", take(second).path)
        // The first server got no request at all, so after the config update every call goes to
        // the new URL.
        assertEquals(0, server.requestCount)
        second.shutdown()
    }

    @Test
    fun receivedSmsWorkIsForwarded() {
        server.enqueue(MockResponse().setResponseCode(201))
        // The work runs synchronously on enqueue, so the forwarded request is already recorded
        // when take() is called.
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.Builder(SMSReceivedWorker::class.java)
            .setInputData(Data.Builder().putString("sender", "+15550102").putString("message", "in")
                .putString("received_at", "2026-01-02T03:04:05.000Z").putInt("sim_subscription_id", 2)
                .putInt("sim_slot_index", 1).build()).build())

        val req = take()
        assertEquals("POST", req.method)
        assertEquals("/api/devices/dev-1/receive-sms", req.path)
        assertEquals("key-1", req.getHeader("x-api-key"))
        val body = json(req)
        assertEquals("+15550102", body.getString("sender"))
        assertEquals("in", body.getString("message"))
        assertEquals("2026-01-02T03:04:05.000Z", body.getString("received_at"))
        assertEquals(2, body.getInt("sim_subscription_id"))
        assertEquals(1, body.getInt("sim_slot_index"))
    }

    @Test
    fun stickyNotificationShowsTodaysCountAndLastHeartbeat() {
        // The heartbeat time is set to 09:41 today, so the notification's time text is known in
        // advance.
        val beat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("$today 09:41")!!.time
        prefs.edit().putString("messages_sent_date", today).putInt("messages_sent_today", 3)
            .putLong("last_heartbeat_time", beat).commit()
        val service = Robolectric.buildService(StickyNotificationService::class.java).create().startCommand(0, 1).get()

        val text = shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TEXT)
        assertEquals("Active — 3 messages sent today | Last heartbeat: 09:41", text)
    }
}

@RunWith(RobolectricTestRunner::class)
class PushWorkersRulesTest : PushWorkersBase() {

    /**
     * The worker is built and run outside WorkManager. setRunAttemptCount sets the attempt number
     * the retry rules see, and get() blocks until the Result is ready.
     */
    private fun <W : ListenableWorker> run(cls: Class<W>, data: Data, attempt: Int = 0) =
        TestListenableWorkerBuilder.from(app, cls).setInputData(data).setRunAttemptCount(attempt).build()
            .startWork().get()

    /**
     * Each worker gets the smallest input it accepts, so only the server's reply decides its
     * result.
     */
    private val workers = listOf(
        HeartbeatWorker::class.java to Data.EMPTY,
        SMSStatusUpdateWorker::class.java to Data.Builder().putString("sms_id", "s").putString("status", "SENT").build(),
        SMSReceivedWorker::class.java to Data.Builder().putString("sender", "a").putString("message", "m").build())

    @Test
    fun missingFieldsSendNothing() {
        push("type" to "SEND_SMS", "sms_id" to "s-2", "message" to "no recipient")
        assertNull(shadowOf(smsManager()).lastSentTextMessageParams)
        val failure = ListenableWorker.Result.failure()
        // Each worker gets a field that is not enough on its own: no recipient or message to send,
        // no status, no sender.
        assertEquals(failure, run(SmsSendWorker::class.java, Data.Builder().putString("sms_id", "s").build()))
        assertEquals(failure, run(SMSStatusUpdateWorker::class.java, Data.Builder().putString("sms_id", "s").build()))
        assertEquals(failure, run(SMSReceivedWorker::class.java, Data.Builder().putString("message", "m").build()))
        assertEquals(0, server.requestCount)
    }

    @Test
    fun serverErrorsRetryClientErrorsFail() {
        val retry = ListenableWorker.Result.retry()
        val failure = ListenableWorker.Result.failure()
        for ((cls, data) in workers) {
            server.enqueue(MockResponse().setResponseCode(503))
            // A 503 at attempt 2 should give retry and at attempt 3 failure. A 400 should fail on
            // the first attempt.
            assertEquals(cls.simpleName, retry, run(cls, data, attempt = 2))
            server.enqueue(MockResponse().setResponseCode(503))
            assertEquals(cls.simpleName, failure, run(cls, data, attempt = 3))
            server.enqueue(MockResponse().setResponseCode(400))
            assertEquals(cls.simpleName, failure, run(cls, data))
        }
        // Three workers times three runs is nine, one request per run.
        assertEquals(9, server.requestCount)
    }

    @Test
    fun networkErrorsRetryUpToFiveAttempts() {
        val url = server.url("/api/").toString()
        // With the server shut down, calls fail at connection level. The limit here is higher:
        // retry at attempt 4, fail at attempt 5.
        server.shutdown()
        prefs.edit().putString("server_url", url).commit()
        for ((cls, data) in workers) {
            assertEquals(cls.simpleName, ListenableWorker.Result.retry(), run(cls, data, attempt = 4))
            assertEquals(cls.simpleName, ListenableWorker.Result.failure(), run(cls, data, attempt = 5))
        }
    }

    @Test
    fun unconfiguredOrDisabledDeviceSendsNothing() {
        prefs.edit().putBoolean("is_configured", false).commit()
        Robolectric.buildService(FCMService::class.java).create().get().onNewToken("tok-1")
        assertEquals("tok-1", prefs.getString("fcm_token", null))
        // When not configured, the token is still stored, but the heartbeat worker returns success
        // without calling the server.
        assertEquals(ListenableWorker.Result.success(), run(HeartbeatWorker::class.java, Data.EMPTY))

        prefs.edit().putBoolean("is_configured", true).putString("api_key", "").commit()
        // Configured but with an empty API key, the heartbeat and status workers both fail.
        assertEquals(ListenableWorker.Result.failure(), run(HeartbeatWorker::class.java, Data.EMPTY))
        assertEquals(ListenableWorker.Result.failure(), run(workers[1].first, workers[1].second))

        prefs.edit().putBoolean("gateway_enabled", false).commit()
        push("type" to "SEND_SMS", "sms_id" to "s-3", "recipient" to "+1555", "message" to "x")
        assertNull(shadowOf(smsManager()).lastSentTextMessageParams)
        // None of the steps in this test reach the server.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun failedSendAndDeliveryReportsCarryStatus() {
        repeat(2) { server.enqueue(MockResponse().setResponseCode(200)) }
        // The push names subscription 2, so the message is read from the SmsManager for that
        // subscription, not the default one.
        val sub = smsManager().createForSubscriptionId(2)
        push("type" to "SEND_SMS", "sms_id" to "s-4", "recipient" to "+15550103",
            "message" to "x".repeat(200), "sim_subscription_id" to "2")
        val multi = shadowOf(sub).lastSentMultipartTextMessageParams
        // At 200 characters the message is sent as multiple parts. Only the last part carries a
        // sent intent, so the list is [null, intent].
        assertEquals(listOf(null, multi.sentIntents.last()), multi.sentIntents)

        fire(multi.sentIntents.last(), SmsManager.RESULT_ERROR_NO_SERVICE)
        val failed = json(take()).getJSONArray("statuses").getJSONObject(0)
        assertEquals("FAILED", failed.getString("status"))
        assertEquals(SmsManager.RESULT_ERROR_NO_SERVICE, failed.getInt("error_code"))
        fire(multi.deliveryIntents.last(), Activity.RESULT_OK)
        assertEquals("DELIVERED", json(take()).getJSONArray("statuses").getJSONObject(0).getString("status"))
        // Neither a failed send nor a later delivery report adds to the sent counter.
        assertEquals(0, prefs.getInt("messages_sent_today", 0))
    }

    @Test
    fun refusedSendRetriesThenFails() {
        val data = Data.Builder().putString("sms_id", "s-5").putString("recipient", "").putString("message", "m").build()
        // With an empty recipient the send is refused. It retries at attempt 2 and fails at
        // attempt 3.
        assertEquals(ListenableWorker.Result.retry(), run(SmsSendWorker::class.java, data, attempt = 2))
        assertEquals(ListenableWorker.Result.failure(), run(SmsSendWorker::class.java, data, attempt = 3))
    }

    @Test
    fun dailyCounterRollsOverAtNewDay() {
        // An old date with a count of 7 sets up the rollover.
        prefs.edit().putString("messages_sent_date", "2000-01-01").putInt("messages_sent_today", 7).commit()
        val receiver = SMSStatusReceiver()
        val sent = Intent("com.ellebex.app.SMS_SENT").putExtra("extra_sms_id", "s-6")
        server.enqueue(MockResponse().setResponseCode(200))
        // An ordered broadcast is used so the receiver sees RESULT_OK as its result code, as after
        // a successful send.
        app.sendOrderedBroadcast(sent.setClass(app, SMSStatusReceiver::class.java), null, null, null, Activity.RESULT_OK, null, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, prefs.getInt("messages_sent_today", 0))
        // On a new day the counter restarts, so the count is 1, not 8, and the stored date moves
        // to today.
        assertEquals(today, prefs.getString("messages_sent_date", null))

        prefs.edit().putString("messages_sent_date", "2000-01-01").putInt("messages_sent_today", 7).commit()
        val service = Robolectric.buildService(StickyNotificationService::class.java).create().startCommand(0, 1).get()
        // Showing the notification also rolls the counter over, to 0 with today's date, even
        // though no message was sent.
        assertTrue(shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TEXT)!!
            .startsWith("Active — 0 messages sent today"))
        assertEquals(today, prefs.getString("messages_sent_date", null))
    }
}
