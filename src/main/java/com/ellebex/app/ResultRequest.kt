/*
 * Gson payload reporting one message's outcome by id and status; error and providerMessageId must
 * be passed but may be null, while simSlot can be omitted.
 */
package com.ellebex.app

import com.google.gson.annotations.SerializedName

data class ResultRequest(
    @SerializedName("message_id") val messageId: String,
    @SerializedName("status") val status: String,
    @SerializedName("error") val error: String?,
    @SerializedName("provider_message_id") val providerMessageId: String?,
    @SerializedName("sim_slot") val simSlot: Int? = null
)
