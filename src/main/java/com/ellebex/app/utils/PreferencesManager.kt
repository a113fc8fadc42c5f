/*
 * Stores gateway settings in a DataStore named settings and exposes each one as a Flow that emits
 * again whenever the stored preferences change. Each suspend save or update method writes one key
 * through edit, so collectors of the matching flow receive the new value, and clearAll removes
 * every DataStore key at once. Separately, synchronous getters and setters read and write the API
 * key and device ID in a SharedPreferences file, a store the DataStore flows never read.
 */
package com.ellebex.app.utils

import android.content.Context
import android.os.Build
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Extension property pour DataStore
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

class PreferencesManager(context: Context) {

    private val context: Context = context.applicationContext

    companion object {
        private val API_KEY = stringPreferencesKey("api_key")
        private val DEVICE_ID = stringPreferencesKey("device_id")
        private val DEVICE_NAME = stringPreferencesKey("device_name")
        private val API_BASE_URL = stringPreferencesKey("api_base_url")
        private val POLL_INTERVAL = intPreferencesKey("poll_interval")
        private val LAST_HEARTBEAT = longPreferencesKey("last_heartbeat")
    }

    // API Key
    @get:JvmName("getApiKeyFlow")
    val apiKey: Flow<String?> = context.dataStore.data
        .map { it[API_KEY] }

    // The write is atomic and suspends until it is persisted. The apiKey flow above has a renamed
    // JVM getter because the name getApiKey is already used by the synchronous method.
    suspend fun saveApiKey(apiKey: String) {
        context.dataStore.edit { it[API_KEY] = apiKey }
    }

    // Device ID
    @get:JvmName("getDeviceIdFlow")
    val deviceId: Flow<String?> = context.dataStore.data
        .map { it[DEVICE_ID] }

    suspend fun saveDeviceId(deviceId: String) {
        context.dataStore.edit { it[DEVICE_ID] = deviceId }
    }

    // Device Name
    val deviceName: Flow<String> = context.dataStore.data
        .map { it[DEVICE_NAME] ?: Build.MODEL }

    suspend fun saveDeviceName(deviceName: String) {
        context.dataStore.edit { it[DEVICE_NAME] = deviceName }
    }

    // API Base URL
    val apiBaseUrl: Flow<String> = context.dataStore.data
        .map { it[API_BASE_URL] ?: "https://api.example" }

    suspend fun saveApiBaseUrl(url: String) {
        context.dataStore.edit { it[API_BASE_URL] = url }
    }

    // Poll Interval
    val pollInterval: Flow<Int> = context.dataStore.data
        .map { it[POLL_INTERVAL] ?: 5000 }

    // There is no range check, so zero or negative intervals are stored as given. Until a value is
    // saved, pollInterval emits 5000.
    suspend fun updatePollInterval(interval: Int) {
        context.dataStore.edit { it[POLL_INTERVAL] = interval }
    }

    // Last Heartbeat
    val lastHeartbeat: Flow<Long> = context.dataStore.data
        .map { it[LAST_HEARTBEAT] ?: 0L }

    suspend fun updateLastHeartbeat(timestamp: Long) {
        context.dataStore.edit { it[LAST_HEARTBEAT] = timestamp }
    }

    // Effacer tout
    suspend fun clearAll() {
        // Only DataStore keys are cleared, so the SharedPreferences values read by getApiKey and
        // getDeviceId stay in place.
        context.dataStore.edit { it.clear() }
    }

    // Méthodes synchrones - utilise SharedPreferences legacy
    fun getApiKey(): String? {
        // Any exception while opening or reading returns null, the same result as a key that was
        // never set.
        return try {
            context.getSharedPreferences("sms_gateway_legacy", Context.MODE_PRIVATE)
                .getString("api_key", null)
        } catch (e: Exception) { null }
    }

    fun getDeviceId(): String? {
        return try {
            context.getSharedPreferences("sms_gateway_legacy", Context.MODE_PRIVATE)
                .getString("device_id", null)
        } catch (e: Exception) { null }
    }

    // apply queues the disk write and returns at once, and a later getApiKey in the same process
    // already sees the new value.
    fun setApiKey(apiKey: String) {
        context.getSharedPreferences("sms_gateway_legacy", Context.MODE_PRIVATE)
            .edit().putString("api_key", apiKey).apply()
    }

    fun setDeviceId(deviceId: String) {
        context.getSharedPreferences("sms_gateway_legacy", Context.MODE_PRIVATE)
            .edit().putString("device_id", deviceId).apply()
    }
}
