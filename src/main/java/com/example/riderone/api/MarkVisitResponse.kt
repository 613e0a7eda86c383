package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * Response to a mark-visit request
 */
data class MarkVisitResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("visit_id")
    val visitId: Long? = null,
    @SerializedName("timestamp_ist")
    val timestampIst: String? = null,
    @SerializedName("duplicate_blocked")
    val duplicateBlocked: Boolean = false,
    @SerializedName("minutes_remaining")
    val minutesRemaining: Int? = null
)
