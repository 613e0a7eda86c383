/*
 * Holds one pending order as read from JSON, with Gson's SerializedName mapping each snake_case
 * key to a Kotlin property.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * Only orderId is required. Every other field, including the subtotal, tax, grand total, payable
 * and round-off amounts, is nullable and defaults to null, so readers must handle absent values.
 */
data class PendingOrderSummary(
    @SerializedName("order_id") val orderId: String,
    @SerializedName("customer_name") val customerName: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("created_by_name") val createdByName: String? = null,
    @SerializedName("subtotal") val subtotal: Double? = null,
    @SerializedName("tax_total") val taxTotal: Double? = null,
    @SerializedName("grand_total") val grandTotal: Double? = null,
    @SerializedName("payable_amount") val payableAmount: Double? = null,
    @SerializedName("round_off") val roundOff: Double? = null
)
