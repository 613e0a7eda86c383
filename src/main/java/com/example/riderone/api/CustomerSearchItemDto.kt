package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * id is the customer's row id; customerId is the customer code.
 */
data class CustomerSearchItemDto(
    @SerializedName("id") val id: Int,
    @SerializedName("customer_id") val customerId: String,
    @SerializedName("customer_name") val customerName: String? = null,
    @SerializedName("mobile") val mobile: String? = null
)
