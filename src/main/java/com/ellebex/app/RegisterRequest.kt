/*
 * Registration payload serialized by Gson, where each SerializedName annotation maps a Kotlin
 * property to the snake_case key sent in the JSON body.
 */
package com.ellebex.app

import com.google.gson.annotations.SerializedName

data class RegisterRequest(
    @SerializedName("pairing_code") val pairingCode: String,
    @SerializedName("device_name") val deviceName: String,
    @SerializedName("android_version") val androidVersion: String,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("sim_slot") val simSlot: Int,
    @SerializedName("sim_operator") val simOperator: String,
    @SerializedName("phone_number") val phoneNumber: String,
    @SerializedName("fcm_token") val fcmToken: String? = null,
    @SerializedName("is_charging") val isCharging: Boolean = false,
    @SerializedName("charging_type") val chargingType: String? = "Discharging",
    @SerializedName("network_type") val networkType: String? = null,
    @SerializedName("latitude") val latitude: Double? = null,
    @SerializedName("longitude") val longitude: Double? = null,
    @SerializedName("location_address") val locationAddress: String? = null
)
