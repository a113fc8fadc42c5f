package com.ellebex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * sentAt is set only for "sent"; default Gson omits null fields.
 */
data class MessageStatusUpdate(
    @SerializedName("status") val status: String,
    @SerializedName("error_message") val errorMessage: String? = null,
    @SerializedName("sent_at") val sentAt: String? = null
)
