/*
 * Fetches application statuses by wrapping the rider ID and token in one request and returning the
 * reply of RiderApiService.api.getApplicationStatuses as is.
 */
package com.example.riderone.ui

import com.example.riderone.api.HrProApplicationStatusRequest
import com.example.riderone.api.HrProApplicationStatusResponse
import com.example.riderone.api.RiderApiService

internal suspend fun fetchApplicationStatuses(
    riderId: String,
    token: String
): HrProApplicationStatusResponse {
    return RiderApiService.api.getApplicationStatuses(
        HrProApplicationStatusRequest(riderId, token)
    )
}
