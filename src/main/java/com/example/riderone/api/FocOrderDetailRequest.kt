/*
 * Request body for one FOC order's detail; riderToken is sent under the token key.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class FocOrderDetailRequest(
    @SerializedName("employee_id") val riderId: String,
    @SerializedName("token") val riderToken: String,
    @SerializedName("foc_order_id") val focOrderId: String
)
