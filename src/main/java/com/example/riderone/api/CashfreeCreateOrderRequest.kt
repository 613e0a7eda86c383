package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * customerId is the customer's row id and customerCode its code, as in SubmitPaymentRequest.
 */
data class CashfreeCreateOrderRequest(
    @SerializedName("employee_id") val riderId: String,
    @SerializedName("token") val token: String,
    @SerializedName("customer_row_id") val customerId: Int,
    @SerializedName("customer_id") val customerCode: String,
    @SerializedName("customer_name") val customerName: String? = null,
    @SerializedName("customer_phone") val customerPhone: String? = null,
    @SerializedName("amount") val amount: Double,
    @SerializedName("payment_type") val paymentType: String
)
