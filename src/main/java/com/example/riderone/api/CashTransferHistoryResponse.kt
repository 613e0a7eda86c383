package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson builds it through the no-argument constructor and a body
 * without "items" yields an empty list.
 */
data class CashTransferHistoryResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("message") val message: String? = null,
    @SerializedName("items") val items: List<CashTransferHistoryItem> = emptyList()
)
