/*
 * Queries today's attendance by wrapping the rider ID and token in a check request and returning
 * the API response unchanged.
 */
package com.example.riderone.ui

import com.example.riderone.api.AttendanceCheckRequest
import com.example.riderone.api.AttendanceCheckResponse
import com.example.riderone.api.RiderApiService

suspend fun fetchAttendanceStatus(
    riderId: String,
    token: String
): AttendanceCheckResponse {
    return RiderApiService.api.checkTodayAttendance(
        AttendanceCheckRequest(riderId, token)
    )
}
