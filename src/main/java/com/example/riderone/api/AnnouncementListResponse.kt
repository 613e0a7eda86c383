/*
 * Every field has a default, so items stays empty and unreadCount stays null until the server
 * sends them.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class AnnouncementListResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("message") val message: String? = null,
    @SerializedName("items") val items: List<AnnouncementItem> = emptyList(),
    @SerializedName("unread_count") val unreadCount: Int? = null
)
