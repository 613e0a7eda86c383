package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * Request body for marking a visit
 */
data class MarkVisitRequest(
    @SerializedName("employee_id")
    val employeeId: String,
    @SerializedName("token")
    val token: String,
    @SerializedName("latitude")
    val latitude: Double,
    @SerializedName("longitude")
    val longitude: Double,
    @SerializedName("location_text")
    val locationText: String? = null,
    @SerializedName("captured_at_ist")
    val capturedAtIst: String? = null
)
