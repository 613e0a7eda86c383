package com.example.riderone.ui

import com.example.riderone.api.RiderApiService
import com.example.riderone.api.StartLinkWatcherRequest
import com.example.riderone.api.StartLinkWatcherResponse

// Asks the server to start watching the given payment link
suspend fun startServerLinkWatcher(riderId: String, token: String, linkId: String): StartLinkWatcherResponse {
    // Only the link ID identifies the watch. Any exception from the call reaches the caller
    // unhandled.
    return RiderApiService.api.startLinkWatcher(
        StartLinkWatcherRequest(
            employeeId = riderId,
            token = token,
            linkId = linkId
        )
    )
}
