package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * qrToken is shown as a QR; the rider handing over the return pickup posts it back as scanned_token.
 */
data class GenerateReturnTransferQrResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("qr_token") val qrToken: String? = null
)
