package com.ellebex.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * With Gson, messages can still be null if the key is absent.
 */
data class PollResponse(
    @SerializedName("messages") val messages: List<Message>,
    @SerializedName("nextPollAfter") val nextPollAfter: Int? // Délai avant la prochaine requête de polling
)
