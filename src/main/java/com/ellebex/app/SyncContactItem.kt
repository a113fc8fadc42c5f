/*
 * Holds one contact's name, phone and optional notes, mapped to JSON keys by Gson.
 */
package com.ellebex.app

import com.google.gson.annotations.SerializedName

data class SyncContactItem(
    @SerializedName("name") val name: String,
    @SerializedName("phone") val phone: String,
    @SerializedName("notes") val notes: String? = null
)
