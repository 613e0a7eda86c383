package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/** Result of an order line status update. */
data class OrderItemStatusUpdateResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("order_id")
    val orderId: String? = null,
    @SerializedName("product_name")
    val productName: String? = null,
    @SerializedName("batch_no")
    val batchNo: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("rt_foc_holding_order_id")
    val rtFocHoldingOrderId: String? = null,
    @SerializedName("rt_foc_holding_qty")
    val rtFocHoldingQty: Int? = null
)
