/*
 * On dispose, shuts down the analyzer executor; queued tasks still finish, but it accepts no new
 * work.
 */
package com.example.riderone.ui

import androidx.compose.runtime.DisposableEffectResult
import java.util.concurrent.ExecutorService

internal class ReturnPickupAnalyzerDisposable(
    private val analyzerExecutor: ExecutorService,
) : DisposableEffectResult {
    override fun dispose() {
        analyzerExecutor.shutdown()
    }
}
