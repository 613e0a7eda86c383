/*
 * Wraps nine leave-form states in a () -> Unit object so that each call hands the same states to
 * resetLeaveForm.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableState

internal class ResetLeaveAction(
    private val leaveType: MutableState<String>,
    private val fromDate: MutableState<String>,
    private val toDate: MutableState<String>,
    private val leaveReason: MutableState<String>,
    private val confirmDeduction: MutableState<Boolean>,
    private val leaveTypeExpanded: MutableState<Boolean>,
    private val showLeaveRangePicker: MutableState<Boolean>,
    private val showLeaveDeductionConfirmDialog: MutableState<Boolean>,
    private val leaveDeductionConfirmMessage: MutableState<String>
) : () -> Unit {
    /**
     * Hands over the state objects themselves, not their values, so resetLeaveForm sees current
     * contents and any write it makes reaches every holder of those states.
     */
    override fun invoke() {
        resetLeaveForm(
            leaveType,
            fromDate,
            toDate,
            leaveReason,
            confirmDeduction,
            leaveTypeExpanded,
            showLeaveRangePicker,
            showLeaveDeductionConfirmDialog,
            leaveDeductionConfirmMessage
        )
    }
}
