/*
 * Fetches a rider's pending order assignments through the shared API service, sending the rider id
 * as the employee id and the rider name as the username, along with the token.
 */
package com.example.riderone.ui

import com.example.riderone.api.PendingOrderAssignmentsRequest
import com.example.riderone.api.PendingOrderAssignmentsResponse
import com.example.riderone.api.RiderApiService

private suspend fun loadPendingAssignments(
    riderId: String,
    token: String,
    riderName: String
): PendingOrderAssignmentsResponse {
    return RiderApiService.api.getPendingOrderAssignments(
        PendingOrderAssignmentsRequest(
            employeeId = riderId,
            token = token,
            username = riderName
        )
    )
}
