/*
 * Asks the shared API client to create a company UPI settlement for the given rider id and token,
 * and returns the server's response unchanged; errors from the call reach the caller.
 */
package com.example.riderone.ui

import com.example.riderone.api.CreateCompanyUpiSettlementRequest
import com.example.riderone.api.CreateCompanyUpiSettlementResponse
import com.example.riderone.api.RiderApiService

internal suspend fun startCompanySettlementResponse(
    riderId: String,
    token: String
): CreateCompanyUpiSettlementResponse {
    return RiderApiService.api.createUpiSettle(
            body =
                    CreateCompanyUpiSettlementRequest(
                            riderId = riderId,
                            token = token
                    )
    )
}
