/*
 * Gson reply to a payment submission: a success flag, plus optional message, transaction and
 * reference ids, balances and an IST timestamp string.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * referenceId is read from either reference_id or gateway_reference_id. If both appear, the one
 * Gson reads last wins.
 */
data class SubmitPaymentResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("transaction_id") val transactionId: String? = null,
    @SerializedName(value = "reference_id", alternate = ["gateway_reference_id"]) val referenceId: String? = null,
    @SerializedName("updated_credit_balance") val updatedCreditBalance: Double? = null,
    @SerializedName("payment_datetime_ist") val paymentDatetimeIst: String? = null,
    @SerializedName("collector_wallet_balance") val collectorWalletBalance: Double? = null
)
