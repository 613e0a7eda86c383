/*
 * Sends a scanned bulk-return token on the IO dispatcher and stores the outcome in Compose state.
 * A response with success set goes to handoverResult; a failure flag, HTTP error, network error or
 * other exception goes to handoverErrorMsg as user text. The in-progress flag is reset at the end.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableState
import com.example.riderone.api.BulkReturnHandoverResponse
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

internal suspend fun submitBulkReturnHandover(
    riderId: String,
    token: String?,
    riderName: String,
    scannedToken: String,
    handoverResult: MutableState<BulkReturnHandoverResponse?>,
    handoverErrorMsg: MutableState<String>,
    isHandingOver: MutableState<Boolean>
) {
    try {
        val response = withContext(Dispatchers.IO) {
            sendBulkReturnHandover(riderId, token, riderName, scannedToken)
        }
        // When the server reports failure, handoverResult stays unchanged and only the message is
        // set.
        if (response.success) {
            handoverResult.value = response
        } else {
            handoverErrorMsg.value = response.message ?: "Handover failed."
        }
    } catch (e: HttpException) {
        // For example, 403 gives the session message and 502 falls to the generic branch as "HTTP
        // 502".
        handoverErrorMsg.value = when (e.code()) {
            401, 403 -> "Session expired. Please log out and log in again."
            404  -> "Handover endpoint not found on server (HTTP 404). Please ensure the server file is uploaded."
            500  -> "Server error (HTTP 500). Check server logs."
            else -> "Server error (HTTP ${e.code()}). Please try again."
        }
    } catch (_: IOException) {
        handoverErrorMsg.value = "No internet connection. Please check your network and try again."
    } catch (e: Exception) {
        handoverErrorMsg.value = "Unexpected error: ${e.javaClass.simpleName}. Please try again."
    } finally {
        // Runs on success and on every caught error, so the in-progress flag is cleared.
        isHandingOver.value = false
    }
}
