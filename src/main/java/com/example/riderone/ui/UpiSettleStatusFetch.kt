/*
 * Requests the status of one UPI settlement, identified by sid, for the given rider and token,
 * reusing the settlement-status request type with the id filled in.
 */
package com.example.riderone.ui

import com.example.riderone.api.CompanyUpiSettlementStatusRequest
import com.example.riderone.api.CompanyUpiSettlementStatusResponse
import com.example.riderone.api.RiderApiService

internal suspend fun fetchUpiSettlementStatus(
    riderId: String,
    token: String,
    sid: String,
): CompanyUpiSettlementStatusResponse {
    return RiderApiService.api.getUpiSettleStatus(CompanyUpiSettlementStatusRequest(riderId, token, sid))
}
