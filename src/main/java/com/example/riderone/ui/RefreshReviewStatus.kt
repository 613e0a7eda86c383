/*
 * Resolves a pending admin review by re-checking today's attendance and branching on the response
 * flags. Only the network call runs on Dispatchers.IO, and the state writes happen back in the
 * caller's context.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun refreshReviewStatus(
    riderId: String,
    token: String,
    isReviewPending: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    onPunchInSuccess: () -> Unit
) {
    try {
        val status = withContext(Dispatchers.IO) {
            refreshAttendanceStatus(riderId, token)
        }

        when {
            // Approved case: a punch-in exists and no review is outstanding.
            status.success &&
                    status.hasPunchIn &&
                    !status.faceReviewRequired -> {
                isReviewPending.value = false
                onPunchInSuccess()
            }

            // No punch-in and no outstanding review is treated as a rejection, and clearing
            // pending lets the rider punch in again.
            status.success &&
                    !status.hasPunchIn &&
                    !status.faceReviewRequired -> {
                isReviewPending.value = false
                errorMessage.value =
                    "Attendance was rejected by admin. Please mark attendance again."
            }

            else -> {
                // Any other combination, including success = false, leaves isReviewPending as
                // true.
                errorMessage.value =
                    status.faceReviewNote
                        ?: "Approval pending. Please wait for admin review."
            }
        }
    } catch (e: Exception) {
        // A failed request also leaves isReviewPending unchanged.
        errorMessage.value =
            "Unable to refresh review status: ${e.message}"
    }
}
