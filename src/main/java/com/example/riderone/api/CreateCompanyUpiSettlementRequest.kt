package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * Shared by createCompanyUpiSettlement and createUpiSettle (two paths, one JSON shape).
 */
data class CreateCompanyUpiSettlementRequest(
    @SerializedName("employee_id") val riderId: String,
    @SerializedName("token") val token: String
)
