/*
 * Request body for one location ping in a session, carrying position, accuracy, battery level and
 * app version fields.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * isMocked is an integer flag that defaults to 0. The version fields default to null, and by
 * default Gson leaves null fields out of the JSON it writes.
 */
data class LocationPingRequest(
    @SerializedName("session_id") val sessionId: Int,
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("token") val token: String,
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("accuracy") val accuracy: Float,
    @SerializedName("battery_level") val batteryLevel: Int,
    @SerializedName("is_mocked") val isMocked: Int = 0,
    @SerializedName("app_version_name") val appVersionName: String? = null,
    @SerializedName("app_version_code") val appVersionCode: Int? = null,
    @SerializedName("app_key") val appKey: String? = null
)
