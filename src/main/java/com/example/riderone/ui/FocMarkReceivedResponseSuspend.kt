/*
 * Sends a mark-received request for one order item through the shared API client and returns the
 * server's response unchanged; errors from the call are not caught here.
 */
package com.example.riderone.ui

import com.example.riderone.api.FocMarkReceivedRequest
import com.example.riderone.api.FocMarkReceivedResponse
import com.example.riderone.api.FocOrderItem
import com.example.riderone.api.RiderApiService

internal suspend fun focMarkReceivedResponse(
    riderId: String,
    token: String,
    listItem: FocOrderItem,
    riderName: String
): FocMarkReceivedResponse {
    return RiderApiService.api.markFocOrderReceived(
            body =
                    FocMarkReceivedRequest(
                            riderId = riderId,
                            token = token,
                            focOrderId = listItem.focOrderId,
                            receivedByRiderName =
                                    riderName.ifBlank {
                                        // A blank or whitespace-only riderName such as "  " is
                                        // replaced by riderId, so the received-by name is never
                                        // sent blank.
                                        riderId
                                    }
                    )
    )
}
