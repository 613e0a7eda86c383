/*
 * Marks one announcement, picked by its id, as read for the rider given by employee_id and token.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class AnnouncementMarkReadRequest(
    @SerializedName("employee_id") val riderId: String,
    @SerializedName("token") val token: String,
    @SerializedName("announcement_id") val announcementId: Int
)
