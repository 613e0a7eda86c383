/*
 * Asks the rider API to generate a cash transfer QR for a rider, wrapping the rider id and token
 * in a request.
 */
package com.example.riderone.ui

import com.example.riderone.api.GenerateCashTransferQrRequest
import com.example.riderone.api.GenerateCashTransferQrResponse
import com.example.riderone.api.RiderApiService

internal suspend fun requestCashTransferQr(
    riderId: String,
    token: String
): GenerateCashTransferQrResponse =
    RiderApiService.api.generateCashTransferQr(
        GenerateCashTransferQrRequest(riderId, token)
    )
