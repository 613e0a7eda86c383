/*
 * Wraps the regularization date, reason and date-picker flag in a () -> Unit object; each
 * invocation passes those same three states to resetRegularizationForm.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableState

internal class ResetRegularizationAction(
    private val regularizationDate: MutableState<String>,
    private val regularizationReason: MutableState<String>,
    private val showRegularizationDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        resetRegularizationForm(
            regularizationDate,
            regularizationReason,
            showRegularizationDatePicker
        )
    }
}
