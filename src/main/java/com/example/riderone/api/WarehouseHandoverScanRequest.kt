/*
 * Request body sending a scanned warehouse handover token with the rider's employee_id, token and
 * username.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class WarehouseHandoverScanRequest(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("token") val token: String,
    @SerializedName("username") val username: String,
    @SerializedName("scanned_token") val scannedToken: String
)
