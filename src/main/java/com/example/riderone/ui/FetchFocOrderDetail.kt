/*
 * Sends a detail request built from the rider's credentials and the selected list item's order id,
 * and returns the API response as received.
 */
package com.example.riderone.ui

import com.example.riderone.api.FocOrderDetailRequest
import com.example.riderone.api.FocOrderDetailResponse
import com.example.riderone.api.FocOrderItem
import com.example.riderone.api.RiderApiService

internal suspend fun fetchFocOrderDetail(
    riderId: String,
    riderToken: String,
    listItem: FocOrderItem,
): FocOrderDetailResponse {
    // Only focOrderId is read from listItem, and any exception from the call reaches the caller
    // uncaught.
    return RiderApiService.api.getFocOrderDetail(
        FocOrderDetailRequest(
            riderId = riderId,
            riderToken = riderToken,
            focOrderId = listItem.focOrderId,
        )
    )
}
