/*
 * Request body for a dynamic payment QR. Gson sends properties under their SerializedName keys, so
 * riderId goes as employee_id, customerId as customer_row_id and customerCode as customer_id.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class DynamicPaymentQrRequest(
    @SerializedName("employee_id") val riderId: String,
    @SerializedName("token") val token: String,
    @SerializedName("customer_row_id") val customerId: Int,
    @SerializedName("customer_id") val customerCode: String,
    @SerializedName("payment_amount") val paidAmount: Double,
    @SerializedName("timeout_seconds") val timeoutSeconds: Int,
    @SerializedName("max_retries") val maxRetries: Int
)
