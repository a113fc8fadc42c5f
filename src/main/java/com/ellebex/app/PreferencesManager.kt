/*
 * Wraps one private SharedPreferences file in typed properties. Each getter reads its own key with
 * a fallback default, and each setter writes that key with apply(), which updates the in-memory
 * values at once and saves to disk later. Android returns the same underlying store for every
 * instance opened with the same file name. So a PreferencesManager made in an activity, service or
 * receiver sees the same values. The counters and clearCredentials build on these accessors.
 */
package com.ellebex.app

import android.content.Context
import android.content.SharedPreferences

/**
 * Preferences manager for storing gateway credentials and settings.
 */
class PreferencesManager(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("sms_gateway_prefs", Context.MODE_PRIVATE)

    /**
     * The setter trims all trailing slashes, so "host/api//" is stored as "host/api". The getter
     * falls back to the built-in default while nothing is stored.
     */
    var serverUrl: String
        get() = prefs.getString("server_url", "https://sms.gateway.example") 
            ?: "https://sms.gateway.example"
        set(value) = prefs.edit().putString("server_url", value.trimEnd('/')).apply()

    /**
     * An empty string means no value is stored; clearCredentials returns this and gatewayToken to
     * that state.
     */
    var gatewayUuid: String
        get() = prefs.getString("gateway_uuid", "") ?: ""
        set(value) = prefs.edit().putString("gateway_uuid", value).apply()

    var gatewayToken: String
        get() = prefs.getString("gateway_token", "") ?: ""
        set(value) = prefs.edit().putString("gateway_token", value).apply()

    var fcmToken: String
        get() = prefs.getString("fcm_token", "") ?: ""
        set(value) = prefs.edit().putString("fcm_token", value).apply()

    var gatewayName: String
        get() = prefs.getString("gateway_name", "SG-ANDROID-001") ?: "SG-ANDROID-001"
        set(value) = prefs.edit().putString("gateway_name", value).apply()

    /**
     * Starts as false until it is set. PushWakeReceiver skips its work while this or
     * serviceEnabled is false.
     */
    var isConnected: Boolean
        get() = prefs.getBoolean("is_connected", false)
        set(value) = prefs.edit().putBoolean("is_connected", value).apply()

    var serviceEnabled: Boolean
        get() = prefs.getBoolean("service_enabled", true)
        set(value) = prefs.edit().putBoolean("service_enabled", value).apply()

    /**
     * Defaults to slot 1, and any Int given to the setter is stored as is.
     */
    var selectedSimSlot: Int
        get() = prefs.getInt("sim_slot", 1)
        set(value) = prefs.edit().putInt("sim_slot", value).apply()

    /**
     * The defaults are 3 for polling and 300 for heartbeats, and values are stored as given.
     */
    var pollIntervalSeconds: Int
        get() = prefs.getInt("poll_interval", 3)
        set(value) = prefs.edit().putInt("poll_interval", value).apply()

    var heartbeatIntervalSeconds: Int
        get() = prefs.getInt("heartbeat_interval", 300)
        set(value) = prefs.edit().putInt("heartbeat_interval", value).apply()

    var autoStartOnBoot: Boolean
        get() = prefs.getBoolean("auto_start_on_boot", true)
        set(value) = prefs.edit().putBoolean("auto_start_on_boot", value).apply()

    var criticalAlerts: Boolean
        get() = prefs.getBoolean("critical_alerts", true)
        set(value) = prefs.edit().putBoolean("critical_alerts", value).apply()

    var soundEnabled: Boolean
        get() = prefs.getBoolean("sound_enabled", true)
        set(value) = prefs.edit().putBoolean("sound_enabled", value).apply()

    var keepScreenAlive: Boolean
        get() = prefs.getBoolean("keep_screen_alive", false)
        set(value) = prefs.edit().putBoolean("keep_screen_alive", value).apply()

    var wakePulseEnabled: Boolean
        get() = prefs.getBoolean("wake_pulse_enabled", true)
        set(value) = prefs.edit().putBoolean("wake_pulse_enabled", value).apply()

    var themeMode: String
        get() = prefs.getString("theme_mode", "SYSTEM") ?: "SYSTEM"
        set(value) = prefs.edit().putString("theme_mode", value).apply()

    // Notification toggles
    var notifAppEnabled: Boolean
        get() = prefs.getBoolean("notif_app_enabled", true)
        set(value) = prefs.edit().putBoolean("notif_app_enabled", value).apply()

    var notifCriticalEnabled: Boolean
        get() = prefs.getBoolean("notif_critical_enabled", true)
        set(value) = prefs.edit().putBoolean("notif_critical_enabled", value).apply()

    /**
     * Heartbeat and SMS notifications default to off, while the other four notification toggles
     * default to on.
     */
    var notifHeartbeatEnabled: Boolean
        get() = prefs.getBoolean("notif_heartbeat_enabled", false)
        set(value) = prefs.edit().putBoolean("notif_heartbeat_enabled", value).apply()

    var notifSmsEnabled: Boolean
        get() = prefs.getBoolean("notif_sms_enabled", false)
        set(value) = prefs.edit().putBoolean("notif_sms_enabled", value).apply()

    var notifBatteryEnabled: Boolean
        get() = prefs.getBoolean("notif_battery_enabled", true)
        set(value) = prefs.edit().putBoolean("notif_battery_enabled", value).apply()

    var notifServerEnabled: Boolean
        get() = prefs.getBoolean("notif_server_enabled", true)
        set(value) = prefs.edit().putBoolean("notif_server_enabled", value).apply()

    /**
     * Reads "Never" until a timestamp is first stored; lastSyncTimestamp uses the same fallback.
     */
    var lastHeartbeatTimestamp: String
        get() = prefs.getString("last_heartbeat", "Never") ?: "Never"
        set(value) = prefs.edit().putString("last_heartbeat", value).apply()

    var lastHeartbeatOk: Boolean
        get() = prefs.getBoolean("last_heartbeat_ok", false)
        set(value) = prefs.edit().putBoolean("last_heartbeat_ok", value).apply()

    /**
     * The counters start at 0 and change only through their setters or the increment methods
     * below.
     */
    var messagesSentToday: Int
        get() = prefs.getInt("sent_today", 0)
        set(value) = prefs.edit().putInt("sent_today", value).apply()

    var messagesFailedToday: Int
        get() = prefs.getInt("failed_today", 0)
        set(value) = prefs.edit().putInt("failed_today", value).apply()

    var lastSyncTimestamp: String
        get() = prefs.getString("last_sync", "Never") ?: "Never"
        set(value) = prefs.edit().putString("last_sync", value).apply()

    /**
     * Reads the current count through the property, adds one and writes it back with apply(), so a
     * stored 4 becomes 5.
     */
    fun incrementSent() {
        messagesSentToday += 1
    }

    fun incrementFailed() {
        messagesFailedToday += 1
    }

    /**
     * Removes the UUID and token and marks the gateway disconnected in one editor, so all three
     * changes apply together. serverUrl, fcmToken and gatewayName stay stored, and the removed
     * keys then read back as empty strings.
     */
    fun clearCredentials() {
        prefs.edit()
            .remove("gateway_uuid")
            .remove("gateway_token")
            .putBoolean("is_connected", false)
            .apply()
    }
}
