/*
 * Sends the session's rider id and token to the rider API's logout endpoint and returns its reply;
 * errors propagate to the caller.
 */
package com.example.riderone

import com.example.riderone.api.RiderApiService
import com.example.riderone.api.RiderLogoutRequest
import com.example.riderone.api.RiderLogoutResponse

internal suspend fun sendLogout(currentSession: RiderSession): RiderLogoutResponse {
    return RiderApiService.api.logout(
        RiderLogoutRequest(
            riderId = currentSession.riderId,
            token = currentSession.token
        )
    )
}
