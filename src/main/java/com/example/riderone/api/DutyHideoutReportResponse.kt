/*
 * Server reply to a duty hideout report: success flag and optional message.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class DutyHideoutReportResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null
)
