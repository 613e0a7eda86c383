/*
 * Returns a no-argument callback that passes the given handover-result state to
 * clearHandoverResult each time it is called, for use as an event handler.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableState
import com.example.riderone.api.BulkReturnHandoverResponse

internal fun clearHandoverResultAction(handoverResult: MutableState<BulkReturnHandoverResponse?>): () -> Unit =
    { clearHandoverResult(handoverResult) }
