/*
 * Gson-mapped reply to a contact sync request.
 */
package com.ellebex.app

import com.google.gson.annotations.SerializedName

/**
 * Only success is non-nullable; the counts, group name and message may be null when the server
 * omits them.
 */
data class SyncContactsResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("synced_count")
    val syncedCount: Int?,
    @SerializedName("skipped_count")
    val skippedCount: Int?,
    @SerializedName("group_name")
    val groupName: String?,
    @SerializedName("message")
    val message: String?
)
