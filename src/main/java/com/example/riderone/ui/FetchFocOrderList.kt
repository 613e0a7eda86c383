/*
 * Sends one FOC order list request built from the rider's id, token and status filter through
 * RiderApiService.api and returns the response unchanged.
 */
package com.example.riderone.ui

import com.example.riderone.api.FocOrderListRequest
import com.example.riderone.api.FocOrderListResponse
import com.example.riderone.api.RiderApiService

internal suspend fun fetchFocOrderList(
    riderId: String,
    token: String,
    filter: String
): FocOrderListResponse = RiderApiService.api.getFocOrderList(
    FocOrderListRequest(
        riderId = riderId,
        token = token,
        statusFilter = filter
    )
)
