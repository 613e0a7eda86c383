/*
 * Reply to a face enrollment request: success flag and optional message.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class FaceEnrollResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null
)
