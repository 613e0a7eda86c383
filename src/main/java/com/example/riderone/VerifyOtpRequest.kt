/*
 * Phone number and typed code, sent to verify-otp to be checked.
 */
package com.example.riderone

import com.google.gson.annotations.SerializedName

data class VerifyOtpRequest(
    @SerializedName("phone_number") val phone_number: String,
    @SerializedName("otp") val otp: String
)
