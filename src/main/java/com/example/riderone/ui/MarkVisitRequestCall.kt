/*
 * Sends a mark-visit request to the rider API, packing riderId, token, the location's coordinates,
 * address and ts into one MarkVisitRequest.
 */
package com.example.riderone.ui

import android.location.Location

import com.example.riderone.api.MarkVisitRequest
import com.example.riderone.api.MarkVisitResponse
import com.example.riderone.api.RiderApiService

class MarkVisitRequestCall(
    private val riderId: String,
    private val token: String,
    private val location: Location,
    private val address: String,
    private val ts: String,
) {
    /**
     * Arguments are positional, so their order must match MarkVisitRequest's constructor.
     */
    suspend fun invoke(): MarkVisitResponse = RiderApiService.api.submitMarkVisit(
        MarkVisitRequest(riderId, token, location.latitude, location.longitude, address, ts)
    )
}
