package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * date is "yyyy-MM-dd".
 */
data class HrProMonthlyAttendanceDay(
    @SerializedName("date") val date: String,
    @SerializedName("status") val status: String,
    @SerializedName("remarks") val remarks: String? = null
)
