/*
 * Reply to a return pickup transfer; recipientName and totalQty stay null when they are omitted
 * from the JSON.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class TransferReturnPickupResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("recipient_name") val recipientName: String? = null,
    @SerializedName("total_qty") val totalQty: Int? = null
)
