/*
 * Request body serializing an employee id and token as employee_id and token.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class CashWalletSummaryRequest(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("token") val token: String
)
