package com.ellebex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * timestamp is epoch milliseconds.
 */
data class Heartbeat(
    @SerializedName("phone_id") val phoneId: String,
    @SerializedName("timestamp") val timestamp: Long
)
