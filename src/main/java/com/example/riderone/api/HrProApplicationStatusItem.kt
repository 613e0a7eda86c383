package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * applicationType is leave, regularization or reimbursement.
 */
data class HrProApplicationStatusItem(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("application_type") val applicationType: String,
    @SerializedName("status") val status: String,
    @SerializedName("from_date") val fromDate: String? = null,
    @SerializedName("to_date") val toDate: String? = null,
    @SerializedName("amount") val amount: Double? = null,
    @SerializedName("reason") val reason: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
