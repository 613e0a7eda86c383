/*
 * Link status reply: the status as a server string and an order id, both optional.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class CheckLinkPaymentStatusResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("order_id") val orderId: String? = null
)
