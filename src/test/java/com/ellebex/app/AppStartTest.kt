/*
 * Checks that the stored theme mode is applied when the application starts: "DARK" must become the
 * default night mode MODE_NIGHT_YES.
 */
package com.ellebex.app

import androidx.appcompat.app.AppCompatDelegate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun storedThemeIsAppliedAtStart() {
        val app = RuntimeEnvironment.getApplication() as SmsGatewayApplication
        PreferencesManager(app).themeMode = "DARK"
        // onCreate is called by hand after the preference is written, so start-up reads the new
        // value.
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }
}
