package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * The one request without a session: the response supplies the employee_id, token and session_id
 * that later requests carry. force_login ends a session active on another device.
 */
data class RiderLoginRequest(
    @SerializedName("mobile") val mobile: String,
    @SerializedName("access_code") val accessCode: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("device_info") val deviceInfo: String,
    @SerializedName("force_login") val forceLogin: Boolean,
    @SerializedName("force_logout_reason") val forceLogoutReason: String? = null,
    @SerializedName("app_version") val appVersion: String? = null,
    @SerializedName("app_version_code") val appVersionCode: Int? = null,
    @SerializedName("app_key") val appKey: String? = null,
    @SerializedName("lat") val lat: Double? = null,
    @SerializedName("lng") val lng: Double? = null
)
