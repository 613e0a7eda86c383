/*
 * Makes the same attendance-check call as fetchAttendanceStatus. refreshReviewStatus runs it on
 * the IO dispatcher.
 */
package com.example.riderone.ui

import com.example.riderone.api.AttendanceCheckRequest
import com.example.riderone.api.AttendanceCheckResponse
import com.example.riderone.api.RiderApiService

suspend fun refreshAttendanceStatus(
    riderId: String,
    token: String
): AttendanceCheckResponse {
    return RiderApiService.api.checkTodayAttendance(
        AttendanceCheckRequest(riderId, token)
    )
}
