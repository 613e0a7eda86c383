/*
 * Mark-read reply; unreadCount, when sent, carries the unread total after the change.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class AnnouncementMarkReadResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("unread_count") val unreadCount: Int? = null
)
