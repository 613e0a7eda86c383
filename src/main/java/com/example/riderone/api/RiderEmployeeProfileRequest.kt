/*
 * Carries employee_id and token as the JSON body for getEmployeeProfile.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class RiderEmployeeProfileRequest(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("token") val token: String
)
