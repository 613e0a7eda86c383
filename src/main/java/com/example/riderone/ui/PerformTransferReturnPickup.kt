/*
 * Runs the transfer-return-pickup request on the IO dispatcher and routes the result into
 * caller-owned state. A successful response is stored in transferResult, and a failure message is
 * stored in transferErrorMsg. Neither state is reset first, so an earlier value stays until it is
 * overwritten. isTransferring is only ever cleared here.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableState
import com.example.riderone.api.FocOrderItem
import com.example.riderone.api.TransferReturnPickupResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun performTransferReturnPickup(
    transferResult: MutableState<TransferReturnPickupResponse?>,
    transferErrorMsg: MutableState<String?>,
    riderId: String,
    riderToken: String,
    riderName: String,
    listItem: FocOrderItem,
    scannedQrToken: String,
    isTransferring: MutableState<Boolean>,
) {
    try {
        val response = withContext(Dispatchers.IO) {
            requestTransferReturnPickup(
                riderId = riderId,
                riderToken = riderToken,
                riderName = riderName,
                listItem = listItem,
                scannedQrToken = scannedQrToken,
            )
        }
        if (response.success) {
            transferResult.value = response
        } else {
            // For example, success=false with a null message stores "Transfer failed."
            transferErrorMsg.value = response.message ?: "Transfer failed."
        }
    } catch (e: Exception) {
        // Any exception, from the network or elsewhere, maps to this single message.
        transferErrorMsg.value = "Network error. Please try again."
    } finally {
        // Always clear the in-progress flag, whether the request succeeded or not
        isTransferring.value = false
    }
}
