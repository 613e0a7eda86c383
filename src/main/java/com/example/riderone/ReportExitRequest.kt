package com.example.riderone

import com.google.gson.annotations.SerializedName

/** Why the rider cannot receive codes, for the exit (reset session) RiderAuthManager holds. */
data class ReportExitRequest(
    @SerializedName("exit_id") val exit_id: String,
    @SerializedName("reason") val reason: String
)
