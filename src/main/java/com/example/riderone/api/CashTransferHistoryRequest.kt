/*
 * Request body sending employee_id and token, with a result limit defaulting to 50.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class CashTransferHistoryRequest(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("token") val token: String,
    @SerializedName("limit") val limit: Int = 50
)
