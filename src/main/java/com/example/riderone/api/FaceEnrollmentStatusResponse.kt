/*
 * Reply to an enrollment status check; a missing enrolled key reads false, as does a missing
 * success.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class FaceEnrollmentStatusResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("enrolled") val enrolled: Boolean = false
)
