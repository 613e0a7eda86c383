package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * Request body for changing the status of an order line.
 */
data class OrderItemStatusUpdateRequest(
    @SerializedName("employee_id")
    val employeeId: String,
    @SerializedName("token")
    val token: String,
    @SerializedName("order_id")
    val orderId: String,
    @SerializedName("product_name")
    val productName: String,
    @SerializedName("batch_no")
    val batchNo: String? = null,
    @SerializedName("new_status")
    val newStatus: String,
    @SerializedName("hold_reason")
    val holdReason: String? = null
)
