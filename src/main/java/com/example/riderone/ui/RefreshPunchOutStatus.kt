/*
 * Loads today's attendance on the IO dispatcher and copies its week-off, leave, punch and distance
 * values into the caller's Compose states. When the rider is not on duty, it also stops travel
 * tracking. Any exception is swallowed, so the states keep their last values.
 */
package com.example.riderone.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.riderone.location.TravelTrackingService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun refreshPunchOutStatus(
    context: Context,
    riderId: String,
    token: String,
    isWeekOffToday: MutableState<Boolean>,
    isOnLeaveToday: MutableState<Boolean>,
    hasPunchedInToday: MutableState<Boolean>,
    hasPunchedOutToday: MutableState<Boolean>,
    todayTravelKm: MutableState<Double?>
) {
    // Used by the unsuccessful-response path, which shows no punch-in, punch-out, week off, leave
    // or distance. A network error keeps the status last shown.
    fun resetStates() {
        hasPunchedOutToday.value = false
        hasPunchedInToday.value = false
        isWeekOffToday.value = false
        isOnLeaveToday.value = false
        todayTravelKm.value = null
    }

    try {
        // Only the network call runs on the IO dispatcher; the state writes after it run back on
        // the caller's context.
        val response = withContext(Dispatchers.IO) {
            fetchTodayAttendance(riderId, token)
        }

        if (response.success) {
            isWeekOffToday.value = response.isOnWeekOff
            isOnLeaveToday.value = response.isOnLeave
            hasPunchedInToday.value = response.hasRealPunchInToday
            hasPunchedOutToday.value = response.hasRealPunchOutToday
            todayTravelKm.value = response.travelKm
            // Tracking stops only on a successful reply that says the rider is off duty; a failed
            // reply leaves the service as it is.
            if (!response.isOnDutyToday) {
                TravelTrackingService.stop(context)
            }
        } else {
            resetStates()
        }
    } catch (_: Exception) {
    }
}
