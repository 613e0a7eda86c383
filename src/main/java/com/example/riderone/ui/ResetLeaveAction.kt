package com.example.riderone.ui

import androidx.compose.runtime.MutableState

/**
 * Holds the state holders rather than their values, so each call acts on whatever they hold at
 * that moment. Being a () -> Unit, it can be passed directly as a callback.
 */
internal class ResetLeaveAction(
    private val leaveTypeDelegate: MutableState<String>,
    private val fromDateDelegate: MutableState<String>,
    private val toDateDelegate: MutableState<String>,
    private val leaveReasonDelegate: MutableState<String>,
    private val confirmDeductionDelegate: MutableState<Boolean>,
    private val leaveTypeExpandedDelegate: MutableState<Boolean>,
    private val showLeaveRangePickerDelegate: MutableState<Boolean>,
    private val showLeaveDeductionConfirmDialogDelegate: MutableState<Boolean>,
    private val leaveDeductionConfirmMessageDelegate: MutableState<String>
) : () -> Unit {
    /**
     * Adds no logic of its own. The holders are passed to resetLeaveForm in constructor order.
     */
    override fun invoke() {
        resetLeaveForm(
            leaveTypeDelegate,
            fromDateDelegate,
            toDateDelegate,
            leaveReasonDelegate,
            confirmDeductionDelegate,
            leaveTypeExpandedDelegate,
            showLeaveRangePickerDelegate,
            showLeaveDeductionConfirmDialogDelegate,
            leaveDeductionConfirmMessageDelegate
        )
    }
}
