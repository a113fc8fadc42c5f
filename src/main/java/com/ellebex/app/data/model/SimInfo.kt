package com.ellebex.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * A SIM slot as the phone sees it; subscriptionId is null for a slot with no active subscription.
 */
data class SimInfo(
    @SerializedName("slot_index") val slotIndex: Int,
    @SerializedName("phone_number") val phoneNumber: String?,
    @SerializedName("carrier_name") val carrierName: String?,
    @SerializedName("country_iso") val countryIso: String?,
    @SerializedName("subscription_id") val subscriptionId: Int?,
    @SerializedName("is_active") val isActive: Boolean
)
