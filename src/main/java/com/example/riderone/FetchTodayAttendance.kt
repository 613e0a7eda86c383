/*
 * Calls the rider API's today-attendance check with the rider id and token, suspending until the
 * server responds.
 */
package com.example.riderone

import com.example.riderone.api.AttendanceCheckRequest
import com.example.riderone.api.AttendanceCheckResponse
import com.example.riderone.api.RiderApiService

internal suspend fun fetchAttendanceCheck(
    riderId: String,
    token: String
): AttendanceCheckResponse {
    // Exceptions from the call are not caught here and reach the caller.
    return RiderApiService.api.checkTodayAttendance(
        AttendanceCheckRequest(
            riderId = riderId,
            token = token
        )
    )
}
