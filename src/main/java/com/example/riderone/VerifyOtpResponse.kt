package com.example.riderone

import com.google.gson.annotations.SerializedName

/**
 * On success session_token (or token) is the bearer token that RetrofitClient sends to auth/me.
 */
data class VerifyOtpResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("error") val error: String? = null,
    @SerializedName("error_body") val errorBody: String? = null,
    @SerializedName("session_token") val session_token: String? = null,
    @SerializedName("token") val token: String? = null
)
