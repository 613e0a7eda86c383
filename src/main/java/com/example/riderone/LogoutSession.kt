/*
 * Logs the rider out in two steps: if a session exists, it tells the server on the IO dispatcher,
 * then it clears local session and attendance state through performLocalLogout.
 */
package com.example.riderone

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun logoutSession(
    currentSession: RiderSession?,
    context: Context,
    sessionState: MutableState<RiderSession?>,
    isLoggedInState: MutableState<Boolean>,
    attendanceCheckedState: MutableState<Boolean>,
    attendanceRequiredState: MutableState<Boolean>,
    attendanceOnDutyState: MutableState<Boolean>,
    attendanceReviewPendingState: MutableState<Boolean>,
    postLogoutMessageState: MutableState<String?>
) {
    if (currentSession != null) {
        // Server or network failures are ignored, so they never stop the local logout below.
        try {
            withContext(Dispatchers.IO) {
                sendLogout(currentSession)
            }
        } catch (_: Exception) {
        }
    }

    // Runs even when currentSession is null or the server call failed, so the rider is logged out
    // locally either way.
    performLocalLogout(
        context = context,
        sessionState = sessionState,
        isLoggedInState = isLoggedInState,
        attendanceCheckedState = attendanceCheckedState,
        attendanceRequiredState = attendanceRequiredState,
        attendanceOnDutyState = attendanceOnDutyState,
        attendanceReviewPendingState = attendanceReviewPendingState,
        postLogoutMessageState = postLogoutMessageState
    )
}
