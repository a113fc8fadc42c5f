package com.ellebex.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.telephony.SmsManager
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The app's start example, not part of the suite (run it with -Dtest=StartApp). It opens the
 * launcher activity and prints its screen; with -Dgateway.url (and -Dgateway.code) it first pairs
 * with that server through the Settings screen, runs the gateway service and answers each SMS the
 * service sends as the radio would (sent, RESULT_OK).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idleUntil(timeoutMs: Long, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(50)
        }
        return true
    }

    private fun printScreen(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (!view.isShown) return out
        when (view) {
            is ViewGroup -> for (i in 0 until view.childCount) printScreen(view.getChildAt(i), out)
            is CompoundButton -> out += "[${if (view.isChecked) "x" else " "}] ${view.text}"
            is EditText -> out += "[${view.text.ifBlank { view.hint ?: "" }}]"
            is TextView -> if (view.text.isNotBlank()) out += view.text.toString()
        }
        return out
    }

    /** Pairs, runs the gateway service until its first poll is worked off, and gives the running service. */
    private fun runAgainstServer(url: String, code: String): ServiceController<SmsGatewayService>? {
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<EditText>(R.id.etServerUrl)!!.setText(url)
        settings.findViewById<EditText>(R.id.etPairingCode)!!.setText(code)
        settings.findViewById<View>(R.id.btnManualConnect)!!.performClick()
        val prefs = PreferencesManager(app)
        if (!idleUntil(15_000) { prefs.isConnected }) {
            println("Pairing failed: ${ShadowToast.getTextOfLatestToast()}")
            return null
        }
        println("Paired with $url as gateway ${prefs.gatewayUuid}")

        // Robolectric records the start; the run creates the service as the system would.
        var started: Intent? = shadowOf(app).nextStartedService
        while (started != null && started.component?.className != SmsGatewayService::class.java.name) {
            started = shadowOf(app).nextStartedService
        }
        val service = Robolectric.buildService(SmsGatewayService::class.java, started).create().startCommand(0, 1)
        val radio = shadowOf(app.getSystemService(SmsManager::class.java))
        val answered = mutableSetOf<Any>()
        // The first poll stamps the last sync once every job it fetched is sent and reported.
        idleUntil(60_000) {
            radio.lastSentTextMessageParams?.takeIf { answered.add(it) }?.let { sms ->
                println("SMS to ${sms.destinationAddress}: ${sms.text}")
                sms.sentIntent?.send(app, Activity.RESULT_OK, null)
            }
            radio.lastSentMultipartTextMessageParams?.takeIf { answered.add(it) }?.let { sms ->
                println("SMS to ${sms.destinationAddress}: ${sms.parts.joinToString("")}")
                sms.sentIntents?.forEach { it.send(app, Activity.RESULT_OK, null) }
            }
            prefs.lastSyncTimestamp != "Never"
        }
        println("Sent today: ${prefs.messagesSentToday}, failed today: ${prefs.messagesFailedToday}")
        return service
    }

    @Test
    fun start() {
        val service = System.getProperty("gateway.url")?.let { runAgainstServer(it, System.getProperty("gateway.code", "")) }
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val name = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo.name
        val activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java), launch).setup().get()
        idleUntil(500) { false }
        println("---- ${activity.javaClass.simpleName} ----")
        printScreen(activity.window.decorView).forEach(::println)
        service?.destroy()
    }
}
