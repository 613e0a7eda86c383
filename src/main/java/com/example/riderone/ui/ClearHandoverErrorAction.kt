/*
 * Returns a no-argument callback that passes the given error-message state to clearHandoverError
 * each time it is called.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableState

internal fun clearHandoverErrorAction(handoverErrorMsg: MutableState<String>): () -> Unit =
    { clearHandoverError(handoverErrorMsg) }
