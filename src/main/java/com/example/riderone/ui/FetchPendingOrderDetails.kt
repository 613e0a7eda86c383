package com.example.riderone.ui

import com.example.riderone.api.PendingOrderDetailsRequest
import com.example.riderone.api.PendingOrderDetailsResponse
import com.example.riderone.api.RiderApiService

/**
 * Loads the pending order details for [orderId].
 */
internal suspend fun fetchPendingOrderDetails(
    riderId: String,
    token: String,
    riderName: String,
    orderId: String
): PendingOrderDetailsResponse = RiderApiService.api.getPendingOrderDetails(
    PendingOrderDetailsRequest(
        employeeId = riderId,
        token = token,
        username = riderName,
        orderId = orderId
    )
)
