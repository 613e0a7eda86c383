package com.example.riderone.ui

import androidx.compose.runtime.MutableState

/**
 * Holds the state holders, not their values, so each call acts on their current contents. It can
 * be passed directly as a () -> Unit callback.
 */
internal class ResetReimbursementAction(
    private val reimbursementDateDelegate: MutableState<String>,
    private val reimbursementCategoryDelegate: MutableState<String>,
    private val reimbursementAmountDelegate: MutableState<String>,
    private val reimbursementDescriptionDelegate: MutableState<String>,
    private val reimbursementCategoryExpandedDelegate: MutableState<Boolean>,
    private val showReimbursementDatePickerDelegate: MutableState<Boolean>
) : () -> Unit {
    /**
     * Adds no logic of its own. The holders are passed to resetReimbursementForm in constructor
     * order.
     */
    override fun invoke() {
        resetReimbursementForm(
            reimbursementDateDelegate,
            reimbursementCategoryDelegate,
            reimbursementAmountDelegate,
            reimbursementDescriptionDelegate,
            reimbursementCategoryExpandedDelegate,
            showReimbursementDatePickerDelegate
        )
    }
}
