package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * is_read must arrive as a JSON boolean; Gson does not read 0/1 into Boolean.
 */
data class AnnouncementItem(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("message") val message: String,
    @SerializedName("priority") val priority: String,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("is_read") val isRead: Boolean = false
)
