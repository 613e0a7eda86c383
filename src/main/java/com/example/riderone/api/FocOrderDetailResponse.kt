/*
 * Detail reply with a FOC order header and its line items. Every parameter has a default, so
 * omitted keys keep those defaults, such as an empty items list.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class FocOrderDetailResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("message") val message: String? = null,
    @SerializedName("header") val header: FocOrderHeader? = null,
    @SerializedName("items") val items: List<FocOrderLineItem> = emptyList()
)
