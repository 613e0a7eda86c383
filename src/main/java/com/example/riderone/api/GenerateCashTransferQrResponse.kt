package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * transferToken is shown as a QR; the sender posts it back as receiver_transfer_token.
 */
data class GenerateCashTransferQrResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("transfer_token") val transferToken: String? = null
)
