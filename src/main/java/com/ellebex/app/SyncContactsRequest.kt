/*
 * Gson request body carrying the contacts to sync and an optional group name under snake_case
 * keys.
 */
package com.ellebex.app

import com.google.gson.annotations.SerializedName

data class SyncContactsRequest(
    @SerializedName("group_name")
    val groupName: String? = null,
    @SerializedName("contacts")
    val contacts: List<SyncContactItem>
)
