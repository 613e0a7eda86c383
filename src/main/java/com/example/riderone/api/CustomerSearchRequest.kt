/*
 * Customer search by a free-text query for the rider, with limit as the largest number of results
 * asked for.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class CustomerSearchRequest(
    @SerializedName("employee_id") val riderId: String,
    @SerializedName("token") val token: String,
    @SerializedName("query") val query: String,
    @SerializedName("limit") val limit: Int
)
