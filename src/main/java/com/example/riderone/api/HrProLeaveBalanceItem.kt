/*
 * One leave type's balance row; allotted, used and balance are nullable doubles that stay null
 * when the server omits them.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class HrProLeaveBalanceItem(
    @SerializedName("leave_type") val leaveType: String,
    @SerializedName("allotted") val allotted: Double? = null,
    @SerializedName("used") val used: Double? = null,
    @SerializedName("balance") val balance: Double? = null
)
