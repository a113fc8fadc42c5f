package com.ellebex.app

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.ellebex.app.databinding.BottomSheetNavigationMenuBinding
import com.ellebex.app.utils.PowerManagementUtils

/**
 * Wires the global header and footer that the main screens include. Views are looked up by the ids
 * the include bindings use, so a screen without the header or footer is simply skipped.
 */
object NavigationHelper {

    enum class Tab { HOME, QUEUE, SETTINGS }

    fun setupHeader(activity: AppCompatActivity) {
        activity.findViewById<FrameLayout>(R.id.headerSettingsBtn)?.setOnClickListener { showMenu(activity) }
        activity.findViewById<FrameLayout>(R.id.headerBellContainer)?.setOnClickListener {
            open(activity, NotificationsActivity::class.java)
        }
        updateHeaderStatus(activity, SmsGatewayService.currentConnectionState)
    }

    fun updateHeaderStatus(activity: AppCompatActivity, state: ConnectionState) {
        val (label, colorRes) = when (state) {
            ConnectionState.ONLINE -> "ONLINE" to R.color.status_online
            ConnectionState.RECONNECTING -> "RECONNECTING" to R.color.status_reconnecting
            ConnectionState.DISCONNECTED -> "OFFLINE" to R.color.status_offline
        }
        val color = ContextCompat.getColor(activity, colorRes)
        activity.findViewById<TextView>(R.id.headerStatusText)?.apply {
            text = label
            setTextColor(color)
        }
        activity.findViewById<View>(R.id.headerStatusDot)?.backgroundTintList = ColorStateList.valueOf(color)
    }

    fun setupFooter(activity: AppCompatActivity, current: Tab) {
        // Contacts has no tab value and no screen: it is only drawn as not selected.
        val tabs = listOf(
            Tab.HOME to intArrayOf(R.id.footerTabHome, R.id.footerLabelHome, R.id.footerIconHome, R.id.footerIndicatorHome),
            Tab.QUEUE to intArrayOf(R.id.footerTabQueue, R.id.footerLabelQueue, R.id.footerIconQueue, R.id.footerIndicatorQueue),
            null to intArrayOf(R.id.footerTabContacts, R.id.footerLabelContacts, R.id.footerIconContacts, R.id.footerIndicatorContacts),
            Tab.SETTINGS to intArrayOf(R.id.footerTabSettings, R.id.footerLabelSettings, R.id.footerIconSettings, R.id.footerIndicatorSettings)
        )
        for ((tab, ids) in tabs) {
            val selected = tab == current
            val color = ContextCompat.getColor(activity, if (selected) R.color.primary_blue else R.color.text_dim)
            activity.findViewById<TextView>(ids[1])?.setTextColor(color)
            activity.findViewById<ImageView>(ids[2])?.setColorFilter(color)
            activity.findViewById<View>(ids[3])?.visibility = if (selected) View.VISIBLE else View.INVISIBLE
            // The current tab has nothing to open.
            if (tab != null && !selected) {
                activity.findViewById<LinearLayout>(ids[0])?.setOnClickListener { open(activity, screenFor(tab)) }
            }
        }
        activity.findViewById<FrameLayout>(R.id.footerSyncFab)?.setOnClickListener {
            SmsGatewayService.triggerFastPoll(activity)
            Toast.makeText(activity, "Syncing with server...", Toast.LENGTH_SHORT).show()
        }
    }

    private fun screenFor(tab: Tab): Class<out Activity> = when (tab) {
        Tab.HOME -> MainActivity::class.java
        Tab.QUEUE -> QueueActivity::class.java
        Tab.SETTINGS -> SettingsActivity::class.java
    }

    private fun open(activity: Activity, target: Class<out Activity>) {
        activity.startActivity(Intent(activity, target).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
    }

    private fun showMenu(activity: AppCompatActivity) {
        val menu = BottomSheetNavigationMenuBinding.inflate(activity.layoutInflater)
        val dialog = Dialog(activity)
        dialog.setContentView(menu.root)
        dialog.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val items = listOf(
            menu.menuItemHome to MainActivity::class.java,
            menu.menuItemGateway to SettingsActivity::class.java,
            menu.menuItemQueue to QueueActivity::class.java,
            menu.menuItemNotifications to NotificationsActivity::class.java,
            menu.menuItemAppSettings to AppSettingsActivity::class.java
        )
        for ((item, target) in items) {
            item.setOnClickListener {
                dialog.dismiss()
                open(activity, target)
            }
        }
        menu.menuItemKeepAlive.setOnClickListener {
            dialog.dismiss()
            activity.startActivity(PowerManagementUtils.requestIgnoreBatteryOptimizations(activity))
        }
        dialog.show()
    }
}
