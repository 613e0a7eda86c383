/*
 * Checks today's attendance by sending the rider id and token to the API and returning its reply
 * as is.
 */
package com.example.riderone.ui

import com.example.riderone.api.AttendanceCheckRequest
import com.example.riderone.api.AttendanceCheckResponse
import com.example.riderone.api.RiderApiService

suspend fun fetchTodayAttendance(
    riderId: String,
    token: String
): AttendanceCheckResponse {
    return RiderApiService.api.checkTodayAttendance(
        AttendanceCheckRequest(riderId = riderId, token = token)
    )
}
