/*
 * Shows a settings screen for picking a light, dark or system theme. onCreate sets up the binding
 * and PreferencesManager before setupThemeSelection, which needs both; the saved choice checks one
 * button, and each button's listener stores its mode string and applies the matching night mode.
 */
package com.ellebex.app

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.ellebex.app.databinding.ActivityAppSettingsBinding

class AppSettingsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAppSettingsBinding
    private lateinit var prefs: PreferencesManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAppSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = PreferencesManager(this)

        // Back button handler
        binding.root.findViewById<View>(R.id.subpageBackBtn)?.setOnClickListener {
            finish()
        }
        binding.root.findViewById<TextView>(R.id.subpageTitle)?.text = "App Settings"

        setupThemeSelection()
    }

    private fun setupThemeSelection() {
        val currentTheme = prefs.themeMode
        // Any other value, including an unset or unknown one, checks the system option.
        when (currentTheme) {
            "LIGHT" -> binding.rbThemeLight.isChecked = true
            "DARK" -> binding.rbThemeDark.isChecked = true
            else -> binding.rbThemeSystem.isChecked = true
        }

        // Listeners are attached after the initial check, so restoring the saved choice neither
        // rewrites prefs nor reapplies the night mode.
        binding.rbThemeLight.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                prefs.themeMode = "LIGHT"
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
        }

        binding.rbThemeDark.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                prefs.themeMode = "DARK"
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            }
        }

        binding.rbThemeSystem.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                prefs.themeMode = "SYSTEM"
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            }
        }
    }
}
