/*
 * Holds the server's answer to the daily attendance check, with Gson mapping the snake_case JSON
 * keys onto these fields. The derived properties judge duty status from the punch time strings,
 * not from the has_punch flags.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class AttendanceCheckResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("has_punch_in") val hasPunchIn: Boolean,
    @SerializedName("has_punch_out") val hasPunchOut: Boolean,
    @SerializedName("punch_in_time") val punchInTime: String?,
    @SerializedName("punch_out_time") val punchOutTime: String?,
    @SerializedName("travel_km") val travelKm: Double?,
    @SerializedName("is_on_leave") val isOnLeave: Boolean = false,
    @SerializedName("is_week_off") val isOnWeekOff: Boolean = false,
    @SerializedName("face_enrollment_required") val faceEnrollmentRequired: Boolean = false,
    @SerializedName("face_review_required") val faceReviewRequired: Boolean = false,
    @SerializedName("face_review_note") val faceReviewNote: String? = null,
    @SerializedName("message") val message: String?
) {
    /**
     * A punch counts only when its time string has non-whitespace text, so a null, empty or blank
     * time reads as no punch.
     */
    val hasRealPunchInToday: Boolean
        get() = !punchInTime.isNullOrBlank()

    /**
     * Applies the same blank test to the punch-out time.
     */
    val hasRealPunchOutToday: Boolean
        get() = !punchOutTime.isNullOrBlank()

    /** True only when a real punch-in exists and the shift has not been closed. */
    val isOnDutyToday: Boolean
        get() = hasRealPunchInToday && !hasRealPunchOutToday && !isOnLeave && !isOnWeekOff
}
