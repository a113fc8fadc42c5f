/*
 * Heartbeat request body, serialized with Gson. Each SerializedName maps a Kotlin property to its
 * snake_case JSON key, for example batteryLevel to battery_level.
 */
package com.ellebex.app

import com.google.gson.annotations.SerializedName

/**
 * Callers that omit these arguments get isCharging false, chargingType "Discharging" and simSlot
 * 1. Location, network type and fcmToken default to null. batteryLevel, signalStrength,
 * simOperator and appVersion have no defaults and must be passed.
 */
data class HeartbeatRequest(
    @SerializedName("battery_level") val batteryLevel: Int,
    @SerializedName("is_charging") val isCharging: Boolean = false,
    @SerializedName("charging_type") val chargingType: String? = "Discharging",
    @SerializedName("signal_strength") val signalStrength: Int,
    @SerializedName("sim_slot") val simSlot: Int? = 1,
    @SerializedName("sim_operator") val simOperator: String,
    @SerializedName("network_type") val networkType: String? = null,
    @SerializedName("latitude") val latitude: Double? = null,
    @SerializedName("longitude") val longitude: Double? = null,
    @SerializedName("location_address") val locationAddress: String? = null,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("fcm_token") val fcmToken: String? = null
)
