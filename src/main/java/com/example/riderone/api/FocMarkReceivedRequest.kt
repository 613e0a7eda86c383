/*
 * Request body marking one FOC order as received; riderId goes as employee_id and
 * receivedByRiderName as received_by_name.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class FocMarkReceivedRequest(
    @SerializedName("employee_id") val riderId: String,
    @SerializedName("token") val token: String,
    @SerializedName("foc_order_id") val focOrderId: String,
    @SerializedName("received_by_name") val receivedByRiderName: String
)
