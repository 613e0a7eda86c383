/*
 * Builds a no-argument callback that hides the return QR dialog and resets the generated token to
 * an empty string. The callback keeps the two MutableState objects passed in, so each call writes
 * to those same states.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableState

internal fun closeRtQrDialogAction(
    showRtQrDialog: MutableState<Boolean>,
    generatedRtToken: MutableState<String>
): () -> Unit = {
    closeRtQrDialog(
        showRtQrDialog = showRtQrDialog,
        generatedRtToken = generatedRtToken
    )
}

// Hides the dialog and drops the shown token.
private fun closeRtQrDialog(showRtQrDialog: MutableState<Boolean>, generatedRtToken: MutableState<String>) {
    showRtQrDialog.value = false
    generatedRtToken.value = ""
}
