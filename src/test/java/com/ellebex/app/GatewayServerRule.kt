/*
 * Runs a local MockWebServer as the gateway server for each test and leaves the app's preferences
 * paired with it. before() clears the app log and installs a dispatcher that records each request
 * and answers by path. It then starts the server on loopback and writes the URL, UUID, token and
 * connected flag. after() destroys any running gateway service before shutting the server down.
 */
package com.ellebex.app

import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A MockWebServer answering the main client's four endpoints from a job list, recording each
 * request; the app's prefs point at it as a paired gateway unless a test unpairs them.
 */
class GatewayServerRule : ExternalResource() {
    val server = MockWebServer()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    val jobs = CopyOnWriteArrayList<String>()
    /**
     * Tests may swap this reply before registration is triggered, for example for a 403 with an
     * error body.
     */
    var registerReply: MockResponse = MockResponse()
        .setBody("""{"success":true,"registered":true,"gateway_uuid":"uuid-1","gateway_token":"tok-1"}""")
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = PreferencesManager(app)
    val url get() = server.url("/").toString().trimEnd('/')

    override fun before() {
        AppLogger.clear()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                val path = request.path ?: ""
                return when {
                    path.startsWith("/api/gateway/register") -> registerReply
                    // Each poll returns every queued job once and empties the list, so a job is
                    // never fetched twice; with none queued it answers an empty jobs array.
                    path.startsWith("/api/gateway/jobs") -> {
                        val body = jobs.joinToString(",")
                        jobs.clear()
                        MockResponse().setBody("""{"success":true,"jobs":[$body]}""")
                    }
                    else -> MockResponse().setBody("""{"success":true,"pending_jobs":0}""")
                }
            }
        }
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        prefs.apply {
            serverUrl = url
            gatewayUuid = "uuid-1"
            gatewayToken = "tok-1"
            isConnected = true
        }
    }

    override fun after() {
        SmsGatewayService.instance?.onDestroy()
        server.shutdown()
    }

    fun bodies(path: String): List<String> =
        requests.filter { it.path!!.startsWith(path) }.map { it.body.clone().readUtf8() }

    fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // Idling the main looper on each pass runs work posted to it while server replies come
            // in on other threads; the check throws once the timeout has passed.
            shadowOf(Looper.getMainLooper()).idle()
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
