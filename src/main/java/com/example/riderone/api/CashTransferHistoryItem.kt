/*
 * Holds one cash transfer history entry read by Gson, each property filled from the snake_case
 * JSON key in its SerializedName annotation. Besides the generic from/to employee fields, it has
 * separate receive and transfer amount, date and counterpart fields, plus optional customer
 * details.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * Only transferId, status, amount and transferDatetimeIst are non-null; every other field is
 * nullable with a null default, and all times stay unparsed strings.
 */
data class CashTransferHistoryItem(
    @SerializedName("transfer_id") val transferId: String,
    @SerializedName("type") val type: String? = null,
    @SerializedName("status") val status: String,
    @SerializedName("amount") val amount: Double,
    @SerializedName("transfer_datetime_ist") val transferDatetimeIst: String,
    @SerializedName("from_employee_id") val fromEmployeeId: String? = null,
    @SerializedName("to_employee_id") val toEmployeeId: String? = null,
    @SerializedName("from_employee_name") val fromEmployeeName: String? = null,
    @SerializedName("to_employee_name") val toEmployeeName: String? = null,
    @SerializedName("receive_amount") val receiveAmount: Double? = null,
    @SerializedName("receive_date") val receiveDate: String? = null,
    @SerializedName("receive_from") val receiveFrom: String? = null,
    @SerializedName("transfer_amount") val transferAmount: Double? = null,
    @SerializedName("transfer_date") val transferDate: String? = null,
    @SerializedName("transfer_to") val transferTo: String? = null,
    @SerializedName("customer_id") val customerId: String? = null,
    @SerializedName("customer_name") val customerName: String? = null
)
