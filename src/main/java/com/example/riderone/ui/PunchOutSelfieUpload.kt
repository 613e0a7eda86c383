/*
 * Runs the punch-out flow once a selfie has been taken. The bitmap is saved to a file on the IO
 * dispatcher and uploaded, and the returned server path is joined with the pending location,
 * address, mock flag and today's tracked distance into a PunchOutRequest. The caller's Compose
 * state objects are both inputs and outputs: the pending values are read, and the status,
 * punch-out and travel state are written back. A successful submission stops travel tracking and
 * launches a status refresh without waiting for it. Any exception becomes an error status message.
 */
package com.example.riderone.ui

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.riderone.api.PunchOutRequest
import com.example.riderone.location.TravelTrackingService
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun punchOutSelfieUpload(
        context: Context,
        riderId: String,
        token: String,
        scope: CoroutineScope,
        bitmap: Bitmap,
        statusMessage: MutableState<String>,
        isPunchingOut: MutableState<Boolean>,
        pendingPunchOutLat: MutableState<Double?>,
        pendingPunchOutLon: MutableState<Double?>,
        pendingPunchOutAddress: MutableState<String?>,
        pendingPunchOutMock: MutableIntState,
        hasPunchedOutToday: MutableState<Boolean>,
        todayTravelKm: MutableState<Double?>,
        isWeekOffToday: MutableState<Boolean>,
        isOnLeaveToday: MutableState<Boolean>,
        hasPunchedInToday: MutableState<Boolean>
) {
    try {
        // Saving runs before the upload, so a failed write skips the network call and ends in the
        // outer catch.
        val savedFile: File = withContext(Dispatchers.IO) { saveSelfieFile(context, bitmap) }

        // The local copy is removed once the upload returns or throws, whatever its result. A
        // failed delete is swallowed so it cannot mask the upload outcome.
        val uploadResponse =
                try {
                    withContext(Dispatchers.IO) { uploadSelfie(savedFile, riderId, token) }
                } finally {
                    runCatching { savedFile.delete() }
                }

        val path = uploadResponse.path
        // Continues only when the upload reports success and returns a non-blank stored path;
        // otherwise the upload's own message, or a default, is shown.
        if (uploadResponse.success && !path.isNullOrBlank()) {
            // Negative distances are discarded; valid ones are rounded to two decimals.
            val travelKmAtPunchOut =
                    TravelTrackingService.getTodayKm(context)
                            .takeIf { it >= 0.0 }
                            ?.let { kotlin.math.round(it * 100.0) / 100.0 }
            // For example, a tracked 12.346 km is sent as 12.35, while a negative reading sends
            // travelDistanceKm as null.
            val request =
                    PunchOutRequest(
                            riderId = riderId,
                            token = token,
                            selfiePath = uploadResponse.path,
                            latitude = pendingPunchOutLat.value,
                            longitude = pendingPunchOutLon.value,
                            address = pendingPunchOutAddress.value,
                            isLocationMock = pendingPunchOutMock.value,
                            travelDistanceKm = travelKmAtPunchOut
                    )
            val response = withContext(Dispatchers.IO) { submitPunchOut(request) }
            if (response.success) {
                hasPunchedOutToday.value = true
                // The server's distance is used first; the locally rounded value is used only when
                // the response has none.
                todayTravelKm.value = response.travelKm ?: travelKmAtPunchOut
                statusMessage.value =
                        if (response.faceReviewRequired) "Punch out marked and flagged for face review."
                        else "Punch out marked."
                // Tracking stops only after the server accepts the punch-out, so a rejected
                // attempt keeps recording distance.
                TravelTrackingService.stop(context)
                // The refresh runs in the caller's scope, and this function returns without
                // waiting for it.
                scope.launch {
                    refreshPunchOutStatus(
                            context,
                            riderId,
                            token,
                            isWeekOffToday,
                            isOnLeaveToday,
                            hasPunchedInToday,
                            hasPunchedOutToday,
                            todayTravelKm
                    )
                }
            } else {
                statusMessage.value = response.message ?: "Punch out failed."
            }
        } else {
            statusMessage.value = uploadResponse.message ?: "Punch-out selfie upload failed."
            isPunchingOut.value = false
            return
        }
    } catch (e: Exception) {
        statusMessage.value = "Error: ${e.message}"
    } finally {
        // Runs on every exit, including exceptions, so the punching-out flag is reset whatever the
        // outcome.
        isPunchingOut.value = false
    }
}
