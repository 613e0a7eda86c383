/*
 * Request body for leave balances, keyed by employee_id and token.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class HrProLeaveBalanceRequest(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("token") val token: String
)
