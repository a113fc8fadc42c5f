/*
 * Checks the home screen and the shared header, footer and menu without a server. Values are
 * written to PreferencesManager, and the SIM list and battery state are faked through Robolectric
 * shadows. The activity is built afterwards, so it reads them during setup. Navigation is checked
 * through the activity's next started activity, and service control through the app's next started
 * or stopped service.
 */
package com.ellebex.app.screens

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.telephony.SubscriptionManager
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ellebex.app.AppSettingsActivity
import com.ellebex.app.ConnectionState
import com.ellebex.app.LogsActivity
import com.ellebex.app.MainActivity
import com.ellebex.app.NavigationHelper
import com.ellebex.app.NotificationsActivity
import com.ellebex.app.PreferencesManager
import com.ellebex.app.QueueActivity
import com.ellebex.app.R
import com.ellebex.app.SettingsActivity
import com.ellebex.app.SmsGatewayService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

@RunWith(RobolectricTestRunner::class)
class MainScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferencesManager(app)

    private fun started(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className
    private fun click(activity: Activity, id: Int) { activity.requireViewById<View>(id).performClick() }
    private fun text(activity: Activity, id: Int) = activity.requireViewById<TextView>(id).text.toString()

    @Test
    fun homeShowsStoredValuesAndDrivesServiceSimsAndButtons() {
        prefs.gatewayName = "GW-Lab"
        prefs.serverUrl = "http://127.0.0.1:8080"
        prefs.serviceEnabled = false
        prefs.messagesSentToday = 4
        prefs.messagesFailedToday = 1
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Two active SIMs with IDs 1 and 2 in slots 0 and 1; the carrier in slot 1 shows as the
        // SIM 2 operator.
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setCarrierName("Alpha").buildSubscriptionInfo(),
            SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setCarrierName("Beta").buildSubscriptionInfo()
        )
        // A sticky ACTION_BATTERY_CHANGED broadcast is returned at once to anyone registering for
        // it; level 76 of scale 100 with AC plugged gives "Battery: 76% (AC)".
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 76)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC))
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals("GW-Lab", text(home, R.id.tvGatewayName))
        assertEquals("Battery: 76% (AC)", text(home, R.id.tvBatteryCharging))
        assertEquals("http://127.0.0.1:8080", text(home, R.id.tvServerUrl))
        // The total is sent plus failed: 4 + 1 = 5.
        assertEquals("5", text(home, R.id.tvMetricTotal))
        assertEquals("Beta", text(home, R.id.tvSim2Operator))
        // Only READ_PHONE_STATE was granted, so setup must request SEND_SMS.
        assertTrue(Manifest.permission.SEND_SMS in shadowOf(home).lastRequestedPermission.requestedPermissions)
        assertNull(shadowOf(app).nextStartedService) // not paired, not enabled

        // Each click flips serviceEnabled and starts or stops the service to match; the first
        // click turns it on.
        click(home, R.id.switchService)
        assertTrue(prefs.serviceEnabled)
        assertEquals(SmsGatewayService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        click(home, R.id.switchService)
        assertFalse(prefs.serviceEnabled)
        assertEquals(SmsGatewayService::class.java.name, shadowOf(app).nextStoppedService.component?.className)

        // Choosing the second SIM card stores slot 2, counted from 1 although its slot index is 1,
        // and moves the primary badge.
        click(home, R.id.cardSim2)
        assertEquals(2, prefs.selectedSimSlot)
        assertEquals(View.VISIBLE, home.requireViewById<View>(R.id.badgeSim2Primary).visibility)
        assertEquals(View.GONE, home.requireViewById<View>(R.id.badgeSim1Primary).visibility)

        click(home, R.id.btnPairGateway)
        assertEquals(SettingsActivity::class.java.name, started(home))
        click(home, R.id.btnViewLogs)
        assertEquals(LogsActivity::class.java.name, started(home))
    }

    @Test
    fun headerAndFooterFollowStateAndOpenScreens() {
        val queue = Robolectric.buildActivity(QueueActivity::class.java).setup().get()

        // DISCONNECTED is labelled OFFLINE rather than by its enum name.
        for ((state, label) in listOf(ConnectionState.ONLINE to "ONLINE", ConnectionState.RECONNECTING to "RECONNECTING",
                ConnectionState.DISCONNECTED to "OFFLINE")) {
            NavigationHelper.updateHeaderStatus(queue, state)
            assertEquals(label, text(queue, R.id.headerStatusText))
        }

        click(queue, R.id.headerBellContainer)
        assertEquals(NotificationsActivity::class.java.name, started(queue))

        // On the queue screen the queue footer label is tinted primary_blue to mark the current
        // tab.
        assertEquals(ContextCompat.getColor(app, R.color.primary_blue), queue.requireViewById<TextView>(R.id.footerLabelQueue).currentTextColor)
        click(queue, R.id.footerTabHome)
        assertEquals(MainActivity::class.java.name, started(queue))
        click(queue, R.id.footerTabSettings)
        assertEquals(SettingsActivity::class.java.name, started(queue))
        // The contacts tab has no click listener, so tapping it does nothing.
        assertFalse(queue.requireViewById<View>(R.id.footerTabContacts).hasOnClickListeners())

        click(queue, R.id.footerSyncFab) // no service yet: a fast poll starts it
        assertEquals(SmsGatewayService::class.java.name, shadowOf(app).nextStartedService.component?.className)

        click(queue, R.id.headerSettingsBtn)
        // The settings button opens a dialog, and the latest dialog shown is taken as the menu.
        val menu = ShadowDialog.getLatestDialog()
        assertTrue(menu.isShowing)
        assertFalse(menu.requireViewById<View>(R.id.menuItemContacts).hasOnClickListeners())
        // performClick returns true only when a listener ran, so this also proves that the item is
        // wired.
        assertTrue(menu.requireViewById<View>(R.id.menuItemAppSettings).performClick())
        assertEquals(AppSettingsActivity::class.java.name, started(queue))
        // Idling the main looper lets any posted dismissal run before the test checks that the
        // menu has closed.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(menu.isShowing)
    }
}
