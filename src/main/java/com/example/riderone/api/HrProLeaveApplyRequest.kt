package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * Built positionally: the field order is part of the contract.
 */
data class HrProLeaveApplyRequest(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("token") val token: String,
    @SerializedName("leave_type") val leaveType: String,
    @SerializedName("from_date") val fromDate: String,
    @SerializedName("to_date") val toDate: String,
    @SerializedName("reason") val reason: String,
    @SerializedName("confirm_deduction") val confirmDeduction: Boolean
)
