/*
 * Adds one to a Compose int state, so readers of it recompose.
 */
package com.example.riderone

import androidx.compose.runtime.MutableIntState

private fun bumpMockCheckCounter(mockCheckCounter: MutableIntState) {
    mockCheckCounter.intValue = mockCheckCounter.intValue + 1
}
