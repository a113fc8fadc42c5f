package com.ellebex.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * Carries the message id in the body; deliveredAt is set only for "delivered" and default Gson
 * omits null fields.
 */
data class UpdateMessageStatusRequest(
    @SerializedName("messageId") val messageId: String,
    @SerializedName("status") val status: String,
    @SerializedName("errorMessage") val errorMessage: String? = null,
    @SerializedName("deliveredAt") val deliveredAt: String? = null
)
