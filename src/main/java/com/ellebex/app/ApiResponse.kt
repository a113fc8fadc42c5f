/*
 * Describes a server reply as Gson reads it from JSON, one key per field; all fields but success
 * are nullable, so a reply may carry any subset of them.
 */
package com.ellebex.app

import com.google.gson.annotations.SerializedName

/**
 * T types only the data field; jobs and the other fields keep fixed types whatever T is.
 */
data class ApiResponse<T>(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String?,
    @SerializedName("error") val error: ApiError?,
    @SerializedName("registered") val registered: Boolean?,
    @SerializedName("gateway_uuid") val gatewayUuid: String?,
    @SerializedName("gateway_token") val gatewayToken: String?,
    @SerializedName("status") val status: String?,
    @SerializedName("pending_jobs") val pendingJobs: Int?,
    @SerializedName("count") val count: Int?,
    @SerializedName("jobs") val jobs: List<SmsJob>?,
    @SerializedName("data") val data: T? = null
)
