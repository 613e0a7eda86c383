/*
 * Gson request body that pays cash to a receiver named by a transfer token. deviceInfo is
 * optional, and Gson's default settings leave it out when it is null.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class TransferCashByQrRequest(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("token") val token: String,
    @SerializedName("receiver_transfer_token") val receiverTransferToken: String,
    @SerializedName("device_info") val deviceInfo: String? = null
)
