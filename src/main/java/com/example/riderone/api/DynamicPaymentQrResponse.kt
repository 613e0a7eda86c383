/*
 * Reply to a dynamic payment QR request; qrString and orderId stay null when the server omits
 * them.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class DynamicPaymentQrResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("qr_string") val qrString: String? = null,
    @SerializedName("order_id") val orderId: String? = null
)
