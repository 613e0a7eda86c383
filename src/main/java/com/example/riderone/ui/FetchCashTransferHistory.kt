package com.example.riderone.ui

import com.example.riderone.api.CashTransferHistoryRequest
import com.example.riderone.api.CashTransferHistoryResponse
import com.example.riderone.api.RiderApiService

// ─────────────────────────────────────────────────────────────────────────────
//  Network helpers
// ─────────────────────────────────────────────────────────────────────────────

internal suspend fun fetchCashTransferHistory(
    riderId: String,
    token  : String
): CashTransferHistoryResponse = RiderApiService.api.getCashTransferHistory(
    CashTransferHistoryRequest(riderId, token, 100)
)
