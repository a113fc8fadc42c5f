/*
 * Robolectric tests for four secondary screens: theme choice, notification toggles, the log viewer
 * and the message queue. Each test builds one activity, seeds PreferencesManager or AppLogger
 * first where needed, and then works only through the window's decor view. It uses two helpers:
 * click() and cards(), where cards() counts the children of a list container, so one shown entry
 * is one child. AppLogger is cleared before every test. The default night mode is reset afterwards
 * because it is a process-wide setting that would otherwise carry into later tests.
 */
package com.ellebex.app.screens

import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.ellebex.app.AppLogger
import com.ellebex.app.AppSettingsActivity
import com.ellebex.app.LogsActivity
import com.ellebex.app.NotificationsActivity
import com.ellebex.app.PreferencesManager
import com.ellebex.app.QueueActivity
import com.ellebex.app.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SubScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferencesManager(app)

    @Before
    fun clearLogs() = AppLogger.clear()

    @After
    fun resetTheme() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    private fun View.click(id: Int) { requireViewById<View>(id).performClick() }
    /**
     * This counts only direct children, so nested views inside an entry's card do not add to the
     * total.
     */
    private fun View.cards(id: Int) = requireViewById<ViewGroup>(id).childCount

    @Test
    fun themeChoiceIsStoredAndApplied() {
        val root = Robolectric.buildActivity(AppSettingsActivity::class.java).setup().get().window.decorView
        // Selecting the dark radio button should do two things: store "DARK" and apply night mode
        // at once through AppCompatDelegate.
        root.click(R.id.rbThemeDark)
        assertEquals("DARK", prefs.themeMode)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun notificationTogglesAreStored() {
        val root = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get().window.decorView
        // Each toggle is clicked once from its default. The assertions expect app, critical,
        // battery and server notifications to flip off, and heartbeat and SMS notifications to
        // flip on.
        for (id in listOf(R.id.swAppNotif, R.id.swCriticalNotif, R.id.swHeartbeatNotif, R.id.swSmsNotif,
                R.id.swBatteryNotif, R.id.swServerNotif)) {
            root.click(id)
        }
        assertFalse(prefs.notifAppEnabled)
        assertFalse(prefs.notifCriticalEnabled)
        assertTrue(prefs.notifHeartbeatEnabled)
        assertTrue(prefs.notifSmsEnabled)
        assertFalse(prefs.notifBatteryEnabled)
        assertFalse(prefs.notifServerEnabled)
    }

    /** The chips select the tags that the gateway service logs with. */
    @Test
    fun logsShowServiceTagsUnderTheirChipsClearAndCopy() {
        // The SIM label is built from this slot number and shown as "SIM 2".
        prefs.selectedSimSlot = 2
        // Each tag is logged once, so with no chip selected the container is expected to hold six
        // cards.
        for (tag in listOf("Service", "Network Error", "Heartbeat OK", "SMS Success", "SMS Failed", "Reconnecting")) {
            AppLogger.log(tag, "event")
        }
        val logs = Robolectric.buildActivity(LogsActivity::class.java).setup().get()
        val root = logs.window.decorView
        assertEquals("SIM 2", root.requireViewById<TextView>(R.id.tv_sim_info).text.toString())
        assertEquals(6, root.cards(R.id.logEntriesContainer))
        // Chips are clicked one after another, and each expected count is checked right after its
        // own click.
        for ((chip, count) in listOf(R.id.chip_info to 2, R.id.chip_success to 2, R.id.chip_error to 2, R.id.chip_warning to 1)) {
            root.click(chip)
            assertEquals(count, root.cards(R.id.logEntriesContainer))
        }

        root.click(R.id.btn_copy_logs)
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // The copy button is expected to put every log line on the clipboard, in getAllLogs order
        // and joined by newlines.
        assertEquals(AppLogger.getAllLogs().joinToString("\n"), clip)

        root.click(R.id.btn_clear_logs)
        assertEquals(0, root.cards(R.id.logEntriesContainer))
        // Once the logs are cleared, the list is empty and the empty-state layout takes its place.
        assertEquals(View.VISIBLE, root.requireViewById<View>(R.id.layout_empty_logs).visibility)
    }

    @Test
    fun queueShowsCountsAndSmsCardsByChip() {
        // The delivered and failed tiles show these counters from the preferences as plain
        // numbers.
        prefs.messagesSentToday = 4
        prefs.messagesFailedToday = 2
        AppLogger.log("SMS Success", "Message 1 delivered to +100")
        AppLogger.log("SMS Failed", "Message 2 to +200 failed: radio off")
        AppLogger.log("Queue", "3 pending job(s) fetched from server")
        // Four entries are logged but three cards are expected, so the "Service" entry must not
        // appear in the queue. Each chip then narrows the list to the one matching entry.
        AppLogger.log("Service", "started")
        val root = Robolectric.buildActivity(QueueActivity::class.java).setup().get().window.decorView
        assertEquals("4", root.requireViewById<TextView>(R.id.tvDeliveredCount).text.toString())
        assertEquals("2", root.requireViewById<TextView>(R.id.tvFailedCount).text.toString())
        assertEquals(3, root.cards(R.id.queueItemsContainer))
        for (chip in listOf(R.id.chipSent, R.id.chipFailed, R.id.chipPending)) {
            root.click(chip)
            assertEquals(1, root.cards(R.id.queueItemsContainer))
        }
    }
}
