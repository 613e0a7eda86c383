/*
 * Holds the punch-in result read from JSON, including whether the employee had already punched in
 * and the outcome of the face check.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * When built with defaults, both flags are false and the face status, score, reason and message
 * are null.
 */
data class PunchInResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("already_punched_in") val alreadyPunchedIn: Boolean = false,
    @SerializedName("face_status") val faceStatus: String? = null,
    @SerializedName("face_score") val faceScore: Double? = null,
    @SerializedName("face_reason") val faceReason: String? = null,
    @SerializedName("face_review_required") val faceReviewRequired: Boolean = false,
    @SerializedName("message") val message: String? = null
)
