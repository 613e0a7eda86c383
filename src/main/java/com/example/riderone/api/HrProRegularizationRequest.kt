/*
 * Request body applying for regularization of one date with a reason, sent with employee_id and
 * token.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class HrProRegularizationRequest(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("token") val token: String,
    @SerializedName("date") val date: String,
    @SerializedName("reason") val reason: String
)
