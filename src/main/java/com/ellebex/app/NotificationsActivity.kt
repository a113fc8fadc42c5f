/*
 * Shows six notification switches and keeps each one in step with a Boolean in PreferencesManager.
 * onCreate inflates the layout and wires the shared sub-page header. It then copies the stored
 * values into the switches before attaching the listeners. From then on, each user toggle is
 * written straight back to its preference key.
 */
package com.ellebex.app

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ellebex.app.databinding.ActivityNotificationsBinding

class NotificationsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityNotificationsBinding
    private lateinit var prefs: PreferencesManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNotificationsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = PreferencesManager(this)
        // The header views are looked up with safe calls, so a layout without the back button or
        // title simply skips them.
        binding.root.findViewById<View>(R.id.subpageBackBtn)?.setOnClickListener { finish() }
        binding.root.findViewById<TextView>(R.id.subpageTitle)?.text = "Notifications"

        // The switches are filled before any listener exists, so these writes store nothing and
        // show no toast. Reversing the two calls would fire the listener of any switch whose
        // stored value differs from the layout default.
        initSwitches()
        setupListeners()
    }

    private fun initSwitches() {
        binding.swAppNotif.isChecked = prefs.notifAppEnabled
        binding.swCriticalNotif.isChecked = prefs.notifCriticalEnabled
        binding.swHeartbeatNotif.isChecked = prefs.notifHeartbeatEnabled
        binding.swSmsNotif.isChecked = prefs.notifSmsEnabled
        binding.swBatteryNotif.isChecked = prefs.notifBatteryEnabled
        binding.swServerNotif.isChecked = prefs.notifServerEnabled
    }

    private fun setupListeners() {
        binding.swAppNotif.setOnCheckedChangeListener { _, isChecked ->
            prefs.notifAppEnabled = isChecked
            // Only this switch confirms the change with a toast; the other five save silently.
            Toast.makeText(this, "App Notifications: ${if (isChecked) "ON" else "OFF"}", Toast.LENGTH_SHORT).show()
        }

        binding.swCriticalNotif.setOnCheckedChangeListener { _, isChecked ->
            prefs.notifCriticalEnabled = isChecked
        }

        binding.swHeartbeatNotif.setOnCheckedChangeListener { _, isChecked ->
            prefs.notifHeartbeatEnabled = isChecked
        }

        binding.swSmsNotif.setOnCheckedChangeListener { _, isChecked ->
            prefs.notifSmsEnabled = isChecked
        }

        binding.swBatteryNotif.setOnCheckedChangeListener { _, isChecked ->
            prefs.notifBatteryEnabled = isChecked
        }

        binding.swServerNotif.setOnCheckedChangeListener { _, isChecked ->
            prefs.notifServerEnabled = isChecked
        }
    }
}
