package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * requiresDeductionConfirmation asks the rider to confirm a pay deduction and resend with confirm_deduction.
 */
data class HrProLeaveApplyResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("requires_deduction_confirmation") val requiresDeductionConfirmation: Boolean = false
)
