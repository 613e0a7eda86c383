/*
 * Shuts down the analyzer executor on dispose; tasks already submitted still run, and new
 * submissions are rejected.
 */
package com.example.riderone.ui

import androidx.compose.runtime.DisposableEffectResult
import java.util.concurrent.ExecutorService

internal class ReceiverAnalyzerDisposable(
    private val analyzerExecutor: ExecutorService,
) : DisposableEffectResult {
    override fun dispose() {
        analyzerExecutor.shutdown()
    }
}
