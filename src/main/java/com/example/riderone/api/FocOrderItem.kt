/*
 * Holds one FOC order summary read from JSON by Gson. Each @SerializedName ties a snake_case key
 * to a Kotlin property.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * Totals and value are stored as given, and none is derived from another here. The 0, null and
 * false defaults apply only when the constructor is called without those arguments.
 */
data class FocOrderItem(
    @SerializedName("foc_order_id")
    val focOrderId: String,
    @SerializedName("order_title")
    val orderTitle: String,
    @SerializedName("financial_year")
    val financialYear: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("total_items")
    val totalItems: Int,
    @SerializedName("total_qty")
    val totalQty: Int,
    @SerializedName("total_delivered_qty")
    val totalDeliveredQty: Int = 0,
    @SerializedName("total_remaining_qty")
    val totalRemainingQty: Int = 0,
    @SerializedName("approx_total_value")
    val approxTotalValue: Double,
    @SerializedName("notes")
    val notes: String? = null,
    @SerializedName("created_by_name")
    val createdByName: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("is_return_pickup")
    val isReturnPickup: Boolean = false
)
