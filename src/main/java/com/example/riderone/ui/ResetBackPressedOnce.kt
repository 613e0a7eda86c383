/*
 * Waits two seconds, then sets the back-pressed-once flag back to false.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun resetBackPressedOnce(backPressedOnce: MutableState<Boolean>) {
    delay(2000)
    backPressedOnce.value = false
}
