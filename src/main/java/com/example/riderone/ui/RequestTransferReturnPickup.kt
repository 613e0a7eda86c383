/*
 * Builds a transfer-return-pickup request from the rider's credentials, the list item's order id
 * and the scanned QR token, and returns the API response unchanged; exceptions reach the caller.
 */
package com.example.riderone.ui

import com.example.riderone.api.FocOrderItem
import com.example.riderone.api.RiderApiService
import com.example.riderone.api.TransferReturnPickupRequest
import com.example.riderone.api.TransferReturnPickupResponse

internal suspend fun requestTransferReturnPickup(
    riderId: String,
    riderToken: String,
    riderName: String,
    listItem: FocOrderItem,
    scannedQrToken: String,
): TransferReturnPickupResponse {
    return RiderApiService.api.transferReturnPickup(
        TransferReturnPickupRequest(
            riderId = riderId,
            riderToken = riderToken,
            // Falls back to the rider id when no name is known
            riderName = riderName.ifBlank { riderId },
            focOrderId = listItem.focOrderId,
            scannedQrToken = scannedQrToken,
        )
    )
}
