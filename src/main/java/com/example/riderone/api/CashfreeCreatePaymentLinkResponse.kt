/*
 * Reply to creating a payment link: linkId, used later for status checks, and linkUrl, both null
 * when absent.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class CashfreeCreatePaymentLinkResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("link_id") val linkId: String? = null,
    @SerializedName("link_url") val linkUrl: String? = null
)
