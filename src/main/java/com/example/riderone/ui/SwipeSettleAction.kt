package com.example.riderone.ui

import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.CoroutineScope

// Runs when the drag stops: fires onSwiped past the threshold, then snaps the thumb back.
internal fun settleSwipe(
    maxSwipeOffset: Float,
    swipeThreshold: Float,
    onSwiped: () -> Unit,
    swipeOffsetPx: MutableFloatState,
): suspend CoroutineScope.(Float) -> Unit = {
    if (maxSwipeOffset > 0f && swipeOffsetPx.floatValue >= maxSwipeOffset * swipeThreshold) {
        // With max 300 and threshold 0.7, firing needs at least 210 px; a zero max never fires.
        onSwiped()
    }
    swipeOffsetPx.floatValue = 0f
}
