/*
 * Suspends while the rider API fetches pending order assignments, bundling rider id, token and
 * rider name into one request and returning its response unchanged.
 */
package com.example.riderone.ui

import com.example.riderone.api.PendingOrderAssignmentsRequest
import com.example.riderone.api.PendingOrderAssignmentsResponse
import com.example.riderone.api.RiderApiService

internal suspend fun fetchPendingOrderAssignments(
    riderId: String,
    token: String,
    riderName: String
): PendingOrderAssignmentsResponse {
    return RiderApiService.api.getPendingOrderAssignments(
        PendingOrderAssignmentsRequest(riderId, token, riderName)
    )
}
