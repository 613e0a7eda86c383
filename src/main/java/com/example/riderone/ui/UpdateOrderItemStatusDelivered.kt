/*
 * Builds a request that marks one order item Delivered with no hold reason, sends it through the
 * shared API client and returns the server's response.
 */
package com.example.riderone.ui

import com.example.riderone.api.OrderItemStatusUpdateRequest
import com.example.riderone.api.OrderItemStatusUpdateResponse
import com.example.riderone.api.PendingOrderDetailItem
import com.example.riderone.api.RiderApiService

/**
 * A null or blank batch number is sent as null, so "" and "  " both reach the server as absent.
 */
internal suspend fun updateOrderItemStatusDelivered(
    riderId: String,
    token: String,
    orderId: String,
    selected: PendingOrderDetailItem
): OrderItemStatusUpdateResponse = RiderApiService.api.updateOrderItemStatus(
    OrderItemStatusUpdateRequest(
        employeeId = riderId,
        token = token,
        orderId = orderId,
        productName = selected.productName,
        batchNo = selected.batchNo.takeIf { !it.isNullOrBlank() },
        newStatus = "Delivered",
        holdReason = null
    )
)
