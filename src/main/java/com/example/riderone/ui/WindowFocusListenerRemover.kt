/*
 * Acts as a disposable-effect result that, when disposed, unregisters the given window-focus
 * listener from the view's tree observer.
 */
package com.example.riderone.ui

import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.runtime.DisposableEffectResult

private class WindowFocusListenerRemover(
    private val view: View,
    private val listener: ViewTreeObserver.OnWindowFocusChangeListener
) : DisposableEffectResult {

    override fun dispose() {
        view.viewTreeObserver.removeOnWindowFocusChangeListener(listener)
    }
}
