/*
 * One location fix in an upload batch; isMocked goes over the wire as an integer flag defaulting
 * to 0, and accuracy and event time may be null.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class TravelTrackPoint(
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("accuracy") val accuracy: Float? = null,
    @SerializedName("is_mocked") val isMocked: Int = 0,
    @SerializedName("client_event_ms") val clientEventMs: Long? = null
)
