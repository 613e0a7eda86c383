/*
 * Wraps the rider id and a possibly null token in an AttendanceCheckRequest and sends it to
 * checkTodayAttendance; any exception reaches the caller.
 */
package com.example.riderone.ui

import com.example.riderone.api.AttendanceCheckRequest
import com.example.riderone.api.AttendanceCheckResponse
import com.example.riderone.api.RiderApiService

internal suspend fun fetchProfileAttendance(
    riderId: String,
    token: String?
): AttendanceCheckResponse {
    return RiderApiService.api.checkTodayAttendance(AttendanceCheckRequest(riderId, token))
}
