/*
 * Settlement status reply: the settlement's id and status string, with the rider's wallet and
 * available wallet balances, each optional.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class CompanyUpiSettlementStatusResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("settlement_id") val settlementId: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("wallet_balance") val walletBalance: Double? = null,
    @SerializedName("available_wallet_balance") val availableWalletBalance: Double? = null
)
