/*
 * Wraps six reimbursement-form states in a () -> Unit object so that each call hands the same
 * states to resetReimbursementForm.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableState

internal class ResetReimbursementAction(
    private val reimbursementDate: MutableState<String>,
    private val reimbursementCategory: MutableState<String>,
    private val reimbursementAmount: MutableState<String>,
    private val reimbursementDescription: MutableState<String>,
    private val reimbursementCategoryExpanded: MutableState<Boolean>,
    private val showReimbursementDatePicker: MutableState<Boolean>
) : () -> Unit {
    /**
     * Passes the state objects rather than their values, so resetReimbursementForm works on the
     * states the form itself holds.
     */
    override fun invoke() {
        resetReimbursementForm(
            reimbursementDate,
            reimbursementCategory,
            reimbursementAmount,
            reimbursementDescription,
            reimbursementCategoryExpanded,
            showReimbursementDatePicker
        )
    }
}
