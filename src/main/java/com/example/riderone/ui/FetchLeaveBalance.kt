/*
 * Fetches the leave balance by wrapping the rider ID and token in one request and returning what
 * RiderApiService.api.getLeaveBalance replies.
 */
package com.example.riderone.ui

import com.example.riderone.api.HrProLeaveBalanceRequest
import com.example.riderone.api.HrProLeaveBalanceResponse
import com.example.riderone.api.RiderApiService

internal suspend fun fetchLeaveBalance(
    riderId: String,
    token: String
): HrProLeaveBalanceResponse {
    return RiderApiService.api.getLeaveBalance(
        HrProLeaveBalanceRequest(riderId, token)
    )
}
