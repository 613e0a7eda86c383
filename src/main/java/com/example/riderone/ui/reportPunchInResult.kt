/*
 * Maps a punch-in response to the result callback. Already punched in counts as success, with no
 * message and no review flag. Otherwise a non-blank server message takes priority over the
 * fallback review text.
 */
package com.example.riderone.ui

import com.example.riderone.api.PunchInResponse

internal fun reportPunchInResult(
    punchResponse: PunchInResponse,
    onResult: (Boolean, Boolean, String?) -> Unit
) {
    val succeeded = punchResponse.success || punchResponse.alreadyPunchedIn
    val manualReview = punchResponse.faceReviewRequired && !punchResponse.alreadyPunchedIn
    val message = when {
        punchResponse.alreadyPunchedIn -> null
        !punchResponse.message.isNullOrBlank() -> punchResponse.message
        punchResponse.faceReviewRequired -> "Attendance marked and flagged for admin review."
        else -> null
    }
    onResult(succeeded, manualReview, message)
}
