/*
 * Carries a received message for a device as Gson JSON, where both the body and the media URL are
 * optional.
 */
package com.ellebex.app.data.models

import com.google.gson.annotations.SerializedName

data class ReceiveMessageRequest(
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("sender") val sender: String,
    @SerializedName("body") val body: String? = null,
    @SerializedName("mediaUrl") val mediaUrl: String? = null, // URL de la pièce jointe (optionnel)
    @SerializedName("messageType") val type: String = "sms",
    @SerializedName("receivedAt") val receivedAt: String? = null // Optionnel
)
