/*
 * Robolectric tests that open the settings screen, click its switches, rows and dialogs, and then
 * check what each click left behind: values in PreferencesManager, window flags, alarms in
 * AlarmManager, and the intents the activity started. The test's PreferencesManager and the
 * activity share the same application, so the test can set values before launch() and read them
 * back afterwards. AppLogger is cleared before each test, so only the entries a test logs itself
 * appear in the exported or cleared logs. Dialog actions must go through confirm(), which clicks
 * the button and then runs the main looper, before any assertion.
 */
package com.ellebex.app.screens

import android.app.AlarmManager
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.ellebex.app.AppLogger
import com.ellebex.app.BootReceiver
import com.ellebex.app.NotificationsActivity
import com.ellebex.app.PreferencesManager
import com.ellebex.app.R
import com.ellebex.app.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferencesManager(app)

    @Before
    fun clearLogs() = AppLogger.clear()

    /**
     * setup() moves the activity through create, start and resume, so its views are bound and
     * their listeners are attached when the activity is returned.
     */
    private fun launch() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    /**
     * requireViewById throws if the id is not in the activity's layout, so a renamed view fails
     * the test instead of being skipped.
     */
    private fun SettingsActivity.click(id: Int) { requireViewById<View>(id).performClick() }
    private fun confirm(dialog: AlertDialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Work that the positive button posts to the main looper only runs when the looper is
        // idled, so assertions made straight after the click could see old values.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pairedViewEditsGatewayName() {
        // This is set before launch because the screen reads it while it is created; with it true,
        // the gateway-name row is the one that can be edited.
        prefs.isConnected = true
        val settings = launch()
        settings.click(R.id.tvSetGatewayName)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as EditText).setText("  Branch-7 ")
        confirm(dialog)
        assertEquals("Branch-7", prefs.gatewayName)
        assertEquals("Branch-7", settings.requireViewById<TextView>(R.id.tvSetGatewayName).text.toString())
    }

    @Test
    fun switchesStorePrefsKeepScreenOnAndScheduleWakePulse() {
        // Each switch is clicked once. The assertions therefore expect the first three to turn off
        // and the keep-screen and wake-pulse switches to turn on, with wake pulse forced off
        // before launch.
        prefs.wakePulseEnabled = false
        val settings = launch()
        for (id in listOf(R.id.swAutoStart, R.id.swCriticalAlerts, R.id.swSound, R.id.swKeepScreenAlive, R.id.swWakePulse)) {
            settings.click(id)
        }
        assertFalse(prefs.autoStartOnBoot)
        assertFalse(prefs.criticalAlerts)
        assertFalse(prefs.soundEnabled)
        assertTrue(prefs.keepScreenAlive)
        assertTrue(prefs.wakePulseEnabled)
        // Kotlin gives the infix `and` higher precedence than `!=`, so this masks the flags first
        // and then checks that the keep-screen-on bit is set.
        assertTrue(settings.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        // The wake-pulse alarm is recognised only by the action of the intent saved in its
        // PendingIntent. Any number of other alarms may also be scheduled.
        assertTrue(alarms.any { shadowOf(it.operation).savedIntent.action == BootReceiver.ACTION_WAKE_PULSE })
    }

    @Test
    fun rowsClearExportHelpAndNotifications() {
        // The help link is built from this URL, giving the "/help.php" address checked below.
        prefs.serverUrl = "http://127.0.0.1:8080"
        AppLogger.log("Service", "started")
        val settings = launch()

        settings.click(R.id.rowExportLogs)
        // nextStartedActivity removes and returns the oldest started intent, so each later read
        // gets the next activity the screen launched.
        val chooser = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("[Service] started"))

        settings.click(R.id.rowClearLogs)
        // Clearing the logs only happens after the dialog is confirmed.
        confirm(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(AppLogger.getAllLogs().isEmpty())

        settings.click(R.id.rowHelpSupport)
        val help = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, help.action)
        assertEquals("http://127.0.0.1:8080/help.php", help.dataString)

        settings.click(R.id.rowNotificationPrefs)
        // The notification row starts NotificationsActivity by explicit component, so this checks
        // the class name, not an action.
        assertEquals(NotificationsActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)
    }
}
