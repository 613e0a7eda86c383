package com.example.riderone

import com.google.gson.annotations.SerializedName

/** Asks the server to text a sign-in code to this phone number (11 digits starting with 0). */
data class LoginRequest(
    @SerializedName("phone_number") val phone_number: String
)
