/*
 * Fetches today's attendance on the IO dispatcher and turns the response into one status sentence
 * in the given state. Any exception from the request becomes a fixed failure message, so callers
 * never see it.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadReportsAttendance(
    riderId: String,
    token: String,
    attendanceState: MutableState<String>
) {
    try {
        // Only the network call runs on IO, and the state is written after withContext returns.
        val response = withContext(Dispatchers.IO) {
            fetchReportsAttendance(riderId, token)
        }
        // Leave and week off take precedence over punch state.
        attendanceState.value = when {
            response.isOnLeave -> "Today marked as leave."
            response.isOnWeekOff -> "Today is week off."
            response.hasRealPunchOutToday -> "Punched out for today."
            response.hasRealPunchInToday -> "Tracking in progress (punched in)."
            else -> "Punch in to start route tracking."
        }
    } catch (_: Exception) {
        // Replaces whatever status was shown before, so an old status never stays after a failed
        // check.
        attendanceState.value = "Unable to verify attendance status."
    }
}
