/*
 * Reply to a cannot-receive-OTP report: a success flag and optional message.
 */
package com.example.riderone

import com.google.gson.annotations.SerializedName

data class ReportExitResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null
)
