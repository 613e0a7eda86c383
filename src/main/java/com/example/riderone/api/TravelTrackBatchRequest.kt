/*
 * Upload body that sends a list of track points for one employee and numeric session, with a
 * token; the three app fields default to null when callers leave them out.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class TravelTrackBatchRequest(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("token") val token: String,
    @SerializedName("session_id") val sessionId: Int,
    @SerializedName("points") val points: List<TravelTrackPoint>,
    @SerializedName("app_version_name") val appVersionName: String? = null,
    @SerializedName("app_version_code") val appVersionCode: Int? = null,
    @SerializedName("app_key") val appKey: String? = null
)
