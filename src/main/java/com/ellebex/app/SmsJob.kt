package com.ellebex.app

import com.google.gson.annotations.SerializedName

/**
 * One SMS the server hands out to be sent; its result is reported under the same message id.
 */
data class SmsJob(
    @SerializedName("message_id") val messageId: String,
    @SerializedName("recipient") val recipient: String,
    @SerializedName("message") val message: String
)
