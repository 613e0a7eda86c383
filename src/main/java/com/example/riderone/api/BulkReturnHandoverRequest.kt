/*
 * Request body for a bulk return handover, sent as JSON under the snake_case keys named by
 * @SerializedName.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class BulkReturnHandoverRequest(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("token") val token: String,
    @SerializedName("username") val username: String,
    @SerializedName("scanned_token") val scannedToken: String
)
