package com.example.riderone.ui

import com.example.riderone.api.CheckLinkPaymentStatusRequest
import com.example.riderone.api.CheckLinkPaymentStatusResponse
import com.example.riderone.api.RiderApiService

/**
 * Checks one payment link by lid; nothing here catches a failed call, so errors reach the caller.
 */
internal suspend fun fetchLinkPaymentStatus(
    riderId: String,
    token: String,
    lid: String
): CheckLinkPaymentStatusResponse = RiderApiService.api.checkLinkPaymentStatus(
    CheckLinkPaymentStatusRequest(
        ri = riderId,
        t = token,
        lid = lid
    )
)
