/*
 * Fetches the employee profile from the shared API service; the rider id is sent as the employee
 * id, together with the token.
 */
package com.example.riderone.ui

import com.example.riderone.api.RiderApiService
import com.example.riderone.api.RiderEmployeeProfileRequest
import com.example.riderone.api.RiderEmployeeProfileResponse

internal suspend fun loadEmployeeProfile(
    riderId: String,
    token: String
): RiderEmployeeProfileResponse {
    return RiderApiService.api.getEmployeeProfile(
        RiderEmployeeProfileRequest(
            employeeId = riderId,
            token = token
        )
    )
}
