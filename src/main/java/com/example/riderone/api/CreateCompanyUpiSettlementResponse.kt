/*
 * Create reply for a UPI settlement: its id and status, the amount and a payment link, each null
 * when omitted.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class CreateCompanyUpiSettlementResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("settlement_id") val settlementId: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("amount") val amount: Double? = null,
    @SerializedName("payment_link") val paymentLink: String? = null
)
