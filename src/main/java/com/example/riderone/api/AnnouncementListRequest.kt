/*
 * Rider id, sent as employee_id, with the token for listing announcements.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class AnnouncementListRequest(
    @SerializedName("employee_id") val riderId: String,
    @SerializedName("token") val token: String
)
