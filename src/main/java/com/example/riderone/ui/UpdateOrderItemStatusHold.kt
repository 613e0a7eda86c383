/*
 * Sends the same request shape with status Hold and the given reason attached, and returns the
 * response unchecked for the caller to inspect.
 */
package com.example.riderone.ui

import com.example.riderone.api.OrderItemStatusUpdateRequest
import com.example.riderone.api.OrderItemStatusUpdateResponse
import com.example.riderone.api.PendingOrderDetailItem
import com.example.riderone.api.RiderApiService

/**
 * The reason is passed on as given, even if empty, while a blank batch number becomes null.
 */
internal suspend fun updateOrderItemStatusHold(
    riderId: String,
    token: String,
    orderId: String,
    selected: PendingOrderDetailItem,
    reason: String
): OrderItemStatusUpdateResponse = RiderApiService.api.updateOrderItemStatus(
    OrderItemStatusUpdateRequest(
        employeeId = riderId,
        token = token,
        orderId = orderId,
        productName = selected.productName,
        batchNo = selected.batchNo.takeIf { !it.isNullOrBlank() },
        newStatus = "Hold",
        holdReason = reason
    )
)
