package com.ellebex.app

import com.google.gson.annotations.SerializedName

/**
 * The error object of a failed reply; the screens show its message.
 */
data class ApiError(
    @SerializedName("message") val message: String?
)
