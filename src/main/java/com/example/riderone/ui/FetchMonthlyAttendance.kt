/*
 * Fetches one month of attendance for the rider through RiderApiService.api.getMonthlyAttendance.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableState

import com.example.riderone.api.HrProMonthlyAttendanceRequest
import com.example.riderone.api.HrProMonthlyAttendanceResponse
import com.example.riderone.api.RiderApiService

internal suspend fun fetchMonthlyAttendance(
    riderId: String,
    token: String,
    monthKey: MutableState<String>
): HrProMonthlyAttendanceResponse {
    // The month key is read once when the request is built, so later changes to the state do not
    // alter this call.
    return RiderApiService.api.getMonthlyAttendance(
        HrProMonthlyAttendanceRequest(
            riderId,
            token,
            monthKey.value
        )
    )
}
