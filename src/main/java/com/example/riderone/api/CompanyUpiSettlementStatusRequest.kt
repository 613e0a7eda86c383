package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * Shared by getCompanyUpiSettlementStatus and getUpiSettleStatus. Without a settlement id the server
 * reports the rider's latest settlement.
 */
data class CompanyUpiSettlementStatusRequest(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("token") val token: String,
    @SerializedName("settlement_id") val settlementId: String? = null
)
