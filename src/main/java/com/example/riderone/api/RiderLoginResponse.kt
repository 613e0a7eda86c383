package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * code is "ACTIVE_SESSION_ON_OTHER_DEVICE" when another device holds the session.
 */
data class RiderLoginResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("code") val code: String? = null,
    @SerializedName("employee_id") val riderId: String? = null,
    @SerializedName("employee_name") val riderName: String? = null,
    @SerializedName("token") val token: String? = null,
    @SerializedName("session_id") val sessionId: Int? = null
)
