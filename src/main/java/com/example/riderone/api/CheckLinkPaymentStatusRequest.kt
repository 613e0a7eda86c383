/*
 * Asks for the status of one payment link, using the linkId that the create-link reply returned.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class CheckLinkPaymentStatusRequest(
    @SerializedName("employee_id") val riderId: String,
    @SerializedName("token") val token: String,
    @SerializedName("link_id") val linkId: String
)
