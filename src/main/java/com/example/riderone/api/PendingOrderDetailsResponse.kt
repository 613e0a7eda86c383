/*
 * Gson-mapped reply with one order's summary and line items; every field has a default, so absent
 * keys give false, null or an empty list.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class PendingOrderDetailsResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("message") val message: String? = null,
    @SerializedName("order_summary") val orderSummary: PendingOrderSummary? = null,
    @SerializedName("items") val items: List<PendingOrderDetailItem> = emptyList()
)
