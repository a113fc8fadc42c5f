package com.ellebex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * A SIM as the server lists it: its server id and the phone's subscription id, if known.
 */
data class SimCard(
    @SerializedName("id") val id: Int,
    @SerializedName("subscription_id") val subscriptionId: Int? = null
)
