/*
 * Submits a reimbursement request to the rider API, built from fixed riderId, token,
 * cleanExpenseDate and amount plus the category and description states.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableState

import com.example.riderone.api.HrProReimbursementRequest
import com.example.riderone.api.HrProReimbursementResponse
import com.example.riderone.api.RiderApiService

class SubmitReimbursementCall(
    private val riderId: String,
    private val token: String,
    private val cleanExpenseDate: String,
    private val amount: Double,
    private val reimbursementCategory: MutableState<String>,
    private val reimbursementDescription: MutableState<String>,
) {
    /**
     * Category and description are read from their states only when invoke runs, so edits made
     * after construction are sent.
     */
    suspend fun invoke(): HrProReimbursementResponse = RiderApiService.api.submitReimbursement(
        HrProReimbursementRequest(riderId, token, cleanExpenseDate, reimbursementCategory.value, amount, reimbursementDescription.value)
    )
}
