package com.example.riderone.ui

import androidx.compose.runtime.MutableState

import com.example.riderone.api.RiderApiService
import com.example.riderone.api.TransferCashByQrRequest
import com.example.riderone.api.TransferCashByQrResponse

internal suspend fun transferNowResponse(
    riderId: String,
    token: String,
    receiverToken: MutableState<String>
): TransferCashByQrResponse {
    // The receiver token is trimmed so surrounding whitespace never reaches the request.
    // deviceInfo is always the fixed label "RiderOne App".
    return RiderApiService.api.transferCashByQr(
                        TransferCashByQrRequest(
                                employeeId = riderId,
                                token = token,
                                receiverTransferToken =
                                        receiverToken.value
                                                .trim(),
                                deviceInfo =
                                        "RiderOne App"
                        )
                )
}
