/*
 * Reply to a regularization request: success flag and optional message.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class HrProRegularizationResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null
)
