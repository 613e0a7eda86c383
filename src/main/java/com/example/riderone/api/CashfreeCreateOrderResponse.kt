package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * environment "PRODUCTION" selects the live gateway; anything else the sandbox.
 */
data class CashfreeCreateOrderResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("order_id") val orderId: String? = null,
    @SerializedName("payment_session_id") val paymentSessionId: String? = null,
    @SerializedName("environment") val environment: String? = null
)
