/*
 * Rider id and token for an attendance check; the token may be null.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class AttendanceCheckRequest(
    @SerializedName("employee_id") val riderId: String,
    @SerializedName("token") val token: String?
)
