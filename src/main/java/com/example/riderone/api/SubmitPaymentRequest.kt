/*
 * Gson request body for recording a payment. The employee id, token, payment mode and payment
 * amount are required. Customer, online gateway, order, collector and cash option fields are
 * optional.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * Any of the three customer fields may be left null. Gson's default settings drop null fields from
 * the JSON instead of writing them out.
 */
data class SubmitPaymentRequest(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("token") val token: String,
    @SerializedName("customer_row_id") val customerRowId: Int? = null,
    @SerializedName("customer_id") val customerId: String? = null,
    @SerializedName("customer_name") val customerName: String? = null,
    @SerializedName("payment_mode") val paymentMode: String,
    @SerializedName("online_mode") val onlineMode: String? = null,
    @SerializedName("online_gateway") val onlineGateway: String? = null,
    @SerializedName("cashfree_order_id") val cashfreeOrderId: String? = null,
    @SerializedName("payment_amount") val paymentAmount: Double,
    @SerializedName("collector_name") val collectorName: String? = null,
    @SerializedName("cash_amount_option") val cashAmountOption: String? = null
)
