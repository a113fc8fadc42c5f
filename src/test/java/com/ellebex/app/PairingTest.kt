/*
 * Exercises pairing through SettingsActivity against GatewayServerRule. Each case starts from
 * cleared credentials, except the disconnect case, which keeps the rule's paired prefs. Manual
 * entry, the three QR formats (JSON, a URL with a code fragment, bare digits) and a server
 * rejection are covered. They are checked through the register request body, the stored prefs,
 * toasts, the visible layout, and the service the app started or stopped.
 */
package com.ellebex.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PairingTest {
    @get:Rule val gateway = GatewayServerRule()

    /**
     * Credentials are cleared before the activity is built, so it opens in the unpaired layout.
     */
    private fun unpairedSettings(): SettingsActivity {
        gateway.prefs.clearCredentials()
        return Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    private fun SettingsActivity.text(id: Int) = findViewById<EditText>(id)!!.text.toString()

    private fun assertPaired(activity: SettingsActivity, code: String) {
        // Registration completes asynchronously, so the connected flag is awaited before the other
        // checks; single() also fails if register was called more than once.
        gateway.waitFor { gateway.prefs.isConnected }
        assertTrue(gateway.bodies("/api/gateway/register").single().contains("\"pairing_code\":\"$code\""))
        assertEquals("tok-1", gateway.prefs.gatewayToken)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llPairedState)!!.visibility)
        assertEquals(SmsGatewayService::class.java.name, shadowOf(gateway.app).nextStartedService.component!!.className)
    }

    @Test
    fun pairsByHandAndShowsPairedView() {
        val activity = unpairedSettings()
        activity.findViewById<EditText>(R.id.etServerUrl)!!.setText(gateway.url)
        activity.findViewById<EditText>(R.id.etPairingCode)!!.setText("123456")
        activity.findViewById<View>(R.id.btnManualConnect)!!.performClick()
        assertPaired(activity, "123456")
        assertEquals("uuid-1", gateway.prefs.gatewayUuid)
    }

    @Test
    fun emptyFieldOnlyToastsAndServerErrorIsShown() {
        val activity = unpairedSettings()
        // An empty pairing code must stop the attempt with a toast and send no request at all.
        activity.findViewById<EditText>(R.id.etPairingCode)!!.setText("")
        activity.findViewById<View>(R.id.btnManualConnect)!!.performClick()
        assertEquals("Please enter both Server URL and Pairing Code.", ShadowToast.getTextOfLatestToast())
        assertTrue(gateway.requests.isEmpty())

        // On a 403 with an error object, its message must be shown as "Error: ..." and the gateway
        // must stay unpaired.
        gateway.registerReply = MockResponse().setResponseCode(403)
            .setBody("""{"success":false,"error":{"message":"Invalid pairing code"}}""")
        activity.findViewById<EditText>(R.id.etPairingCode)!!.setText("999999")
        activity.findViewById<View>(R.id.btnManualConnect)!!.performClick()
        gateway.waitFor { ShadowToast.getTextOfLatestToast() == "Error: Invalid pairing code" }
        assertFalse(gateway.prefs.isConnected)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llUnpairedState)!!.visibility)
    }

    private fun scan(activity: SettingsActivity, contents: String) {
        activity.findViewById<View>(R.id.btnScanQr)!!.performClick()
        // The scan button must launch PortraitCaptureActivity for a result; receiveResult feeds
        // back the contents under "SCAN_RESULT", as a scanner would.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PortraitCaptureActivity::class.java.name, started.intent.component!!.className)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", contents))
    }

    @Test
    fun pairsFromQrJson() {
        val activity = unpairedSettings()
        // JSON with spaces around it; the server URL, code and gateway name are all taken from it.
        scan(activity, """ {"server_url":"${gateway.url}","pairing_code":"424242","gateway_name":"Shop"} """)
        assertPaired(activity, "424242")
        assertEquals("Shop", gateway.prefs.gatewayName)
    }

    @Test
    fun qrUrlAndDigitFormatsFillFields() {
        val activity = unpairedSettings()
        // For a URL with a fragment, the part before "#" fills the server field and the code
        // parameter is used, while x=1 is ignored.
        scan(activity, "${gateway.url}#code=111222&x=1")
        assertEquals(gateway.url, activity.text(R.id.etServerUrl))
        assertPaired(activity, "111222")

        // Credentials and recorded requests are reset, so the next scan pairs afresh and single()
        // sees only its own register call.
        gateway.prefs.clearCredentials()
        gateway.requests.clear()
        // Bare digits fill only the code field, and pairing still goes through with the URL
        // already in place.
        scan(activity, "333444")
        assertEquals("333444", activity.text(R.id.etPairingCode))
        gateway.waitFor { gateway.prefs.isConnected }
        assertTrue(gateway.bodies("/api/gateway/register").single().contains("333444"))

        // Text that matches no format is only echoed in a toast.
        scan(activity, "not a code")
        assertEquals("Scanned: not a code", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun disconnectClearsCredentialsAndStopsService() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llPairedState)!!.visibility)
        activity.findViewById<View>(R.id.btnDisconnect)!!.performClick()
        assertFalse(gateway.prefs.isConnected)
        assertEquals("", gateway.prefs.gatewayToken)
        // All checks run right after the click: the service is stopped, the token is cleared to ""
        // and the unpaired layout is shown.
        assertEquals(SmsGatewayService::class.java.name, shadowOf(gateway.app).nextStoppedService.component!!.className)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llUnpairedState)!!.visibility)
    }
}
