/*
 * Punch-out reply; travelKm stays null when omitted, and a missing face_review_required reads
 * false.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class PunchOutResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("travel_km") val travelKm: Double? = null,
    @SerializedName("face_review_required") val faceReviewRequired: Boolean = false
)
