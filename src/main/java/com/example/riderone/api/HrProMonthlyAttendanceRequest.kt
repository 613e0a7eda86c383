package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * month is "yyyy-MM".
 */
data class HrProMonthlyAttendanceRequest(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("token") val token: String,
    @SerializedName("month") val month: String
)
