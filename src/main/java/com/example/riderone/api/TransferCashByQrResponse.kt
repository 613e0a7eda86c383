/*
 * Reply to a cash transfer by QR; amount and receiverName stay null when the server omits them.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class TransferCashByQrResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("amount") val amount: Double? = null,
    @SerializedName("receiver_name") val receiverName: String? = null
)
