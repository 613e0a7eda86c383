package com.example.riderone.ui

import com.example.riderone.api.CheckLinkPaymentStatusRequest
import com.example.riderone.api.CheckLinkPaymentStatusResponse
import com.example.riderone.api.RiderApiService

/**
 * Checks one payment link by linkId; nothing here catches a failed call, so errors reach the caller.
 */
internal suspend fun fetchLinkPaymentStatus(
    riderId: String,
    token: String,
    linkId: String
): CheckLinkPaymentStatusResponse = RiderApiService.api.checkLinkPaymentStatus(
    CheckLinkPaymentStatusRequest(
        riderId = riderId,
        token = token,
        linkId = linkId
    )
)
