package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * The order part of FocOrderDetailResponse; the same keys as FocOrderItem.
 */
data class FocOrderHeader(
    @SerializedName("foc_order_id") val focOrderId: String,
    @SerializedName("order_title") val orderTitle: String,
    @SerializedName("financial_year") val financialYear: String? = null,
    @SerializedName("status") val status: String,
    @SerializedName("approx_total_value") val approxTotalValue: Double = 0.0,
    @SerializedName("notes") val notes: String? = null,
    @SerializedName("created_by_name") val createdByName: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("is_return_pickup") val isReturnPickup: Boolean = false
)
