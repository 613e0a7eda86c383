/*
 * Sends the rider id and non-null token to checkTodayAttendance and returns the result; it does no
 * dispatcher switching and no error handling itself.
 */
package com.example.riderone.ui

import com.example.riderone.api.AttendanceCheckRequest
import com.example.riderone.api.AttendanceCheckResponse
import com.example.riderone.api.RiderApiService

internal suspend fun fetchReportsAttendance(
    riderId: String,
    token: String
): AttendanceCheckResponse {
    return RiderApiService.api.checkTodayAttendance(AttendanceCheckRequest(riderId, token))
}
