/*
 * Gson-mapped reply listing pending order assignments; every field has a default, so absent keys
 * give false, null or an empty list.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class PendingOrderAssignmentsResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("message") val message: String? = null,
    @SerializedName("items") val items: List<PendingOrderAssignmentItem> = emptyList()
)
