/*
 * Request body for a reimbursement claim with expense_date, category, amount and description, sent
 * with employee_id and token. Because amount is a Double, Gson writes it as a JSON number.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class HrProReimbursementRequest(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("token") val token: String,
    @SerializedName("expense_date") val expenseDate: String,
    @SerializedName("category") val category: String,
    @SerializedName("amount") val amount: Double,
    @SerializedName("description") val description: String
)
