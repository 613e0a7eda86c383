/*
 * Confirms a company Cashfree settlement by the order id that its create reply returned.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class ConfirmCompanyCashfreeSettlementRequest(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("token") val token: String,
    @SerializedName("order_id") val orderId: String
)
