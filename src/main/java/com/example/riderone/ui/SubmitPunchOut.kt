/*
 * Sends a prepared punch-out request to the rider API and returns its response without checking
 * it.
 */
package com.example.riderone.ui

import com.example.riderone.api.PunchOutRequest
import com.example.riderone.api.PunchOutResponse
import com.example.riderone.api.RiderApiService

suspend fun submitPunchOut(
    request: PunchOutRequest
): PunchOutResponse {
    return RiderApiService.api.punchOut(request)
}
