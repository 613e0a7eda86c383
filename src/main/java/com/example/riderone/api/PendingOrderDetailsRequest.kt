/*
 * Request body that Gson serializes to ask for one order's details, sending employee_id, token and
 * username with order_id.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class PendingOrderDetailsRequest(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("token") val token: String,
    @SerializedName("username") val username: String,
    @SerializedName("order_id") val orderId: String
)
