package com.ellebex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * A pending message from the server; subscriptionId, when present, picks the SIM directly, and
 * simId is otherwise looked up in the server's SIM list.
 */
data class Message(
    @SerializedName("id") val id: String,
    @SerializedName("recipient") val recipient: String,
    @SerializedName("content") val content: String,
    @SerializedName("sim_id") val simId: String? = null,
    @SerializedName("subscription_id") val subscriptionId: Int? = null
)
