/*
 * Reply to send-otp: a success flag, plus message and error text, each null when absent.
 */
package com.example.riderone

import com.google.gson.annotations.SerializedName

data class SendOtpResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("error") val error: String? = null
)
