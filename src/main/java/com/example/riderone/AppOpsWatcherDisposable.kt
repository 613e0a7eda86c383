/*
 * Wraps an app-ops mode listener so that a Compose DisposableEffect can stop watching it when the
 * effect is disposed.
 */
package com.example.riderone

import android.app.AppOpsManager
import androidx.compose.runtime.DisposableEffectResult

private class AppOpsWatcherDisposable(
    private val appOps: AppOpsManager,
    private val watcher: AppOpsManager.OnOpChangedListener
) : DisposableEffectResult {
    override fun dispose() {
        // Any exception from stopWatchingMode is swallowed, so disposal never throws.
        try {
            appOps.stopWatchingMode(watcher)
        } catch (_: Exception) {
        }
    }
}
