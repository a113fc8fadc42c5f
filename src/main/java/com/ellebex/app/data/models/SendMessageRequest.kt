/*
 * Carries an outgoing message's recipient, optional text and attachment URL as Gson JSON, with
 * type defaulting to sms.
 */
package com.ellebex.app.data.models

import com.google.gson.annotations.SerializedName

data class SendMessageRequest(
    @SerializedName("recipient") val recipient: String,
    @SerializedName("body") val body: String? = null,
    @SerializedName("mediaUrl") val mediaUrl: String? = null, // Optionnel
    @SerializedName("type") val type: String = "sms"
)
