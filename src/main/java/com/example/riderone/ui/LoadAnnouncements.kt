/*
 * Requests the rider's announcements from the shared API service, wrapping the rider id and token
 * into one request and returning the response unchanged.
 */
package com.example.riderone.ui

import com.example.riderone.api.AnnouncementListRequest
import com.example.riderone.api.AnnouncementListResponse
import com.example.riderone.api.RiderApiService

internal suspend fun loadAnnouncements(
    riderId: String,
    token: String
): AnnouncementListResponse {
    return RiderApiService.api.getAnnouncements(
        AnnouncementListRequest(
            riderId = riderId,
            token = token
        )
    )
}
