package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * f is the status filter of the list.
 */
data class FocOrderListRequest(
    @SerializedName("employee_id") val ri: String,
    @SerializedName("token") val t: String,
    @SerializedName("status") val f: String
)
