package com.example.riderone.ui

import androidx.compose.runtime.MutableState

/**
 * Bundles both dialog states into one no-argument callback for closeRtQrDialog.
 */
private fun closeRtQrDialogAction(
    showRtQrDialog: MutableState<Boolean>,
    generatedRtToken: MutableState<String>
): () -> Unit = {
    closeRtQrDialog(
        showRtQrDialog = showRtQrDialog,
        generatedRtToken = generatedRtToken
    )
}
