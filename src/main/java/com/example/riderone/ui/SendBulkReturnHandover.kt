package com.example.riderone.ui

import com.example.riderone.api.BulkReturnHandoverRequest
import com.example.riderone.api.BulkReturnHandoverResponse
import com.example.riderone.api.RiderApiService

/**
 * A null token is sent as an empty string; exceptions propagate to the caller for mapping.
 */
internal suspend fun sendBulkReturnHandover(
    riderId: String,
    token: String?,
    riderName: String,
    scannedToken: String
): BulkReturnHandoverResponse {
    return RiderApiService.api.bulkReturnHandover(
        BulkReturnHandoverRequest(riderId, token.orEmpty(), riderName, scannedToken)
    )
}
