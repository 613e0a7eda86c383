/*
 * Reply to a track batch upload; the inserted and skipped counts and the message stay null when
 * the JSON leaves them out.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class TravelTrackBatchResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("inserted") val inserted: Int? = null,
    @SerializedName("skipped") val skipped: Int? = null,
    @SerializedName("message") val message: String? = null
)
