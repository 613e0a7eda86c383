/*
 * Sends a regularization request for one date through RiderApiService.api.submitRegularization and
 * returns its reply.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableState

import com.example.riderone.api.HrProRegularizationRequest
import com.example.riderone.api.HrProRegularizationResponse
import com.example.riderone.api.RiderApiService

internal suspend fun submitRegularizationRequest(
    riderId: String,
    token: String,
    cleanDate: String,
    regularizationReason: MutableState<String>
): HrProRegularizationResponse {
    // The reason is trimmed here, so "  late  " goes out as "late"; the date is sent exactly as
    // passed.
    return RiderApiService.api.submitRegularization(
        HrProRegularizationRequest(
            riderId,
            token,
            cleanDate,
            regularizationReason.value.trim()
        )
    )
}
