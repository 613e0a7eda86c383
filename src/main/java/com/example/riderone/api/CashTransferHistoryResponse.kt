package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * Gson skips the emptyList() default, so a body without "items" yields null.
 */
data class CashTransferHistoryResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("items") val items: List<CashTransferHistoryItem> = emptyList()
)
