/*
 * Gson reply holding a success flag, with an optional message that is null when absent.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class StartLinkWatcherResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null
)
