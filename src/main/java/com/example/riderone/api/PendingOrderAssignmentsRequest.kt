/*
 * Request body for fetching pending order assignments, serialized by Gson with snake_case keys;
 * limit defaults to 100.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class PendingOrderAssignmentsRequest(
    @SerializedName("employee_id")
    val employeeId: String,
    @SerializedName("token")
    val token: String,
    @SerializedName("username")
    val username: String,
    @SerializedName("limit")
    val limit: Int = 100
)
