/*
 * Request body listing the rider's FOC orders, filtered by statusFilter sent as status.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class FocOrderListRequest(
    @SerializedName("employee_id") val riderId: String,
    @SerializedName("token") val token: String,
    @SerializedName("status") val statusFilter: String
)
