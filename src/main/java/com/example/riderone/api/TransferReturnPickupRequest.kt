/*
 * Request body handing a return pickup FOC order over, carrying the token scanned from the
 * receiving rider's QR. riderName is sent as username.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class TransferReturnPickupRequest(
    @SerializedName("employee_id") val riderId: String,
    @SerializedName("token") val riderToken: String,
    @SerializedName("username") val riderName: String,
    @SerializedName("foc_order_id") val focOrderId: String,
    @SerializedName("scanned_token") val scannedQrToken: String
)
