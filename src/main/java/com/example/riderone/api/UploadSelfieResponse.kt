/*
 * Reply to a selfie upload; path and message are nullable, so either may be missing from the JSON.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class UploadSelfieResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("path") val path: String? = null,
    @SerializedName("message") val message: String? = null
)
