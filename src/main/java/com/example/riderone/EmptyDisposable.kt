/*
 * DisposableEffect result for effects that need no cleanup on disposal.
 */
package com.example.riderone

import androidx.compose.runtime.DisposableEffectResult

private class EmptyDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
