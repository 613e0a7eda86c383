/*
 * Cash wallet summary reply: gross and net balance, employee name and last update time, each null
 * when the server leaves it out, and optional message text.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class CashWalletSummaryResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("cash_wallet_gross_balance") val cashWalletGrossBalance: Double? = null,
    @SerializedName("cash_wallet_balance") val cashWalletBalance: Double? = null,
    @SerializedName("employee_name") val employeeName: String? = null,
    @SerializedName("wallet_updated_at") val walletUpdatedAt: String? = null
)
