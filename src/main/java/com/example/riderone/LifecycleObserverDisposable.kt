/*
 * Lets a Compose DisposableEffect unregister a lifecycle event observer from its owner's lifecycle
 * on disposal; unlike the app-ops wrapper, errors are not caught.
 */
package com.example.riderone

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
