/*
 * Requests a return-transfer QR from the rider API by wrapping the rider id and token in one
 * request and returning the reply unchanged.
 */
package com.example.riderone.ui

import com.example.riderone.api.GenerateReturnTransferQrRequest
import com.example.riderone.api.GenerateReturnTransferQrResponse
import com.example.riderone.api.RiderApiService

suspend fun fetchRtTransferQr(
    riderId: String,
    token: String
): GenerateReturnTransferQrResponse {
    return RiderApiService.api.generateReturnTransferQr(
        GenerateReturnTransferQrRequest(
            riderId = riderId,
            token = token
        )
    )
}
