/*
 * Sends a UPI settlement status request built from the rider id, token and sid through the shared
 * API client, and returns the response.
 */
package com.example.riderone.ui

import com.example.riderone.api.CompanyUpiSettlementStatusRequest
import com.example.riderone.api.CompanyUpiSettlementStatusResponse
import com.example.riderone.api.RiderApiService

internal suspend fun fetchUpiSettleStatus(riderId: String, token: String, sid: String): CompanyUpiSettlementStatusResponse =
    RiderApiService.api.getUpiSettleStatus(
        CompanyUpiSettlementStatusRequest(riderId, token, sid)
    )
