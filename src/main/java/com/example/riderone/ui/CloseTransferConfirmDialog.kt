/*
 * Hides the transfer confirmation dialog by setting its visibility state to false. An instance can
 * be passed wherever a no-argument callback is expected.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableState

internal class CloseTransferConfirmDialog(
    private val showTransferConfirmDialogState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        closeTransferConfirmDialog(showTransferConfirmDialogState)
    }
}

private fun closeTransferConfirmDialog(showTransferConfirmDialogState: MutableState<Boolean>) {
    showTransferConfirmDialogState.value = false
}
