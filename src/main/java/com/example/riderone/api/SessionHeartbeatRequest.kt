/*
 * Request body for a session heartbeat. The version fields default to null, and Gson leaves null
 * fields out of the JSON by default.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class SessionHeartbeatRequest(
    @SerializedName("employee_id") val riderId: String,
    @SerializedName("token") val token: String,
    @SerializedName("app_version_name") val appVersionName: String? = null,
    @SerializedName("app_version_code") val appVersionCode: Int? = null,
    @SerializedName("app_key") val appKey: String? = null
)
