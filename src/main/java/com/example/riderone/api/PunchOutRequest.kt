package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * Mirrors PunchInRequest; the mock-location flag is sent as an integer.
 */
data class PunchOutRequest(
    @SerializedName("employee_id") val riderId: String,
    @SerializedName("token") val token: String,
    @SerializedName("punch_out_selfie_path") val selfiePath: String?,
    @SerializedName("punch_out_latitude") val latitude: Double? = null,
    @SerializedName("punch_out_longitude") val longitude: Double? = null,
    @SerializedName("punch_out_address") val address: String? = null,
    @SerializedName("is_mock_location_out") val isLocationMock: Int = 0,
    @SerializedName("travel_km") val travelDistanceKm: Double? = null
)
