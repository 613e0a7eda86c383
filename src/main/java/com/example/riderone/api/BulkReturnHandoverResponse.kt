/*
 * Reply to a bulk return handover, read from JSON through the snake_case keys named by
 * @SerializedName.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * Apart from success, every field declares a default: 0 for ordersHandled and null for the rest.
 */
data class BulkReturnHandoverResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("transfer_type") val transferType: String? = null,
    @SerializedName("orders_handled") val ordersHandled: Int = 0,
    @SerializedName("total_qty") val totalQty: Int? = null,
    @SerializedName("recipient_id") val recipientId: String? = null,
    @SerializedName("recipient_name") val recipientName: String? = null,
    @SerializedName("warehouse_id") val warehouseId: String? = null,
    @SerializedName("warehouse_name") val warehouseName: String? = null
)
