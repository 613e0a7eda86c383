/*
 * Carries the punch-in body for one employee: identity, token and selfie path, plus optional
 * coordinates, address and zone. Gson maps each property to its snake_case JSON key.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * The mock-location flag is an Int that defaults to 0, and status defaults to "Present" when the
 * caller leaves them out.
 */
data class PunchInRequest(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("token") val token: String,
    @SerializedName("punch_in_selfie_path") val punchInSelfiePath: String,
    @SerializedName("punch_in_latitude") val punchInLatitude: Double? = null,
    @SerializedName("punch_in_longitude") val punchInLongitude: Double? = null,
    @SerializedName("punch_in_address") val punchInAddress: String? = null,
    @SerializedName("is_mock_location_in") val isMockLocationIn: Int = 0,
    @SerializedName("zone") val zone: String? = null,
    @SerializedName("status") val status: String = "Present"
)
