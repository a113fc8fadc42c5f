package com.ellebex.app

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Configuration

/**
 * Applies the stored theme at every start. As a Configuration.Provider it lets WorkManager
 * initialise on first use, since no startup provider is declared.
 */
class SmsGatewayApplication : Application(), Configuration.Provider {

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setDefaultNightMode(
            when (PreferencesManager(this).themeMode) {
                "LIGHT" -> AppCompatDelegate.MODE_NIGHT_NO
                "DARK" -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }
}
