/*
 * Reply listing one month's attendance days; every parameter has a default, so an omitted items
 * key gives an empty list.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class HrProMonthlyAttendanceResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("message") val message: String? = null,
    @SerializedName("items") val items: List<HrProMonthlyAttendanceDay> = emptyList()
)
