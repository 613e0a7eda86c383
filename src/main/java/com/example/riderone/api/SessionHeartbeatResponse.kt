package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * A missing "active" reads false, which ends the session on the device.
 */
data class SessionHeartbeatResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("active") val active: Boolean = false
)
