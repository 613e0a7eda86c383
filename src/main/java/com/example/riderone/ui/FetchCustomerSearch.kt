/*
 * Wraps the rider credentials and search text into one request to the shared API client.
 */
package com.example.riderone.ui

import com.example.riderone.api.CustomerSearchRequest
import com.example.riderone.api.CustomerSearchResponse
import com.example.riderone.api.RiderApiService

// Searches customers matching the query, asking for at most 10 results
suspend fun fetchCustomerSearch(riderId: String, token: String, query: String): CustomerSearchResponse {
    // The limit of 10 is fixed; query is sent exactly as given, untrimmed.
    return RiderApiService.api.searchCustomers(
        CustomerSearchRequest(
            riderId = riderId,
            token = token,
            query = query,
            limit = 10
        )
    )
}
