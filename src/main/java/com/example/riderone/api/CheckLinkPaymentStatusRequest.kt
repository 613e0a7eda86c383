package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class CheckLinkPaymentStatusRequest(
    @SerializedName("employee_id") val ri: String,
    @SerializedName("token") val t: String,
    @SerializedName("link_id") val lid: String
)
