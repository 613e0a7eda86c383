/*
 * Captures a punch-in selfie with CameraX, uploads it, then submits a punch-in request with the
 * stored photo path, location and address. The capture callback runs on the main executor and
 * launches a coroutine in the given scope. That coroutine runs both network calls on the IO
 * dispatcher and sends every outcome to one local callback, which updates the Compose state. The
 * upload must succeed and return a path before the punch-in request is built.
 */
package com.example.riderone.ui

import android.content.Context
import android.location.Location

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

import com.example.riderone.LocationHelper
import com.example.riderone.api.RiderApiService
import com.example.riderone.api.PunchInRequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun takePunchInPhoto(
    context: Context,
    imageCapture: ImageCapture,
    cachedLocation: MutableState<Location?>,
    scope: CoroutineScope,
    riderId: String,
    token: String,
    cachedAddress: MutableState<String?>,
    onPunchInSuccess: () -> Unit,
    isPunchingIn: MutableState<Boolean>,
    faceEnrollmentRequired: MutableState<Boolean>,
    isReviewPending: MutableState<Boolean>,
    errorMessage: MutableState<String?>
) {
    // The location is resolved once, before capture, and a fresh lookup happens only when no
    // cached fix exists; it runs outside the try below, so its exceptions reach the caller.
    val punchLocation = cachedLocation.value ?: LocationHelper.getLocationForPunchIn(context)
    try {
        // File creation touches the disk, so it runs on the IO dispatcher; the capture then writes
        // the JPEG into this file.
        val photoFile = withContext(Dispatchers.IO) { createPunchInFile(context) }
        val outputFileOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()
        // Callbacks run on the main executor, so they can write the MutableState values directly.
        imageCapture.takePicture(
            outputFileOptions,
            ContextCompat.getMainExecutor(context),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // Routes the punch-in outcome to the screen state
                    val onResult: (Boolean, Boolean, String?) -> Unit = { success, reviewRequired, message ->
                        isPunchingIn.value = false
                        isReviewPending.value = reviewRequired
                        if (success) {
                            // Success leaves errorMessage untouched; failure stores the message,
                            // which may be null.
                            onPunchInSuccess()
                        } else {
                            errorMessage.value = message
                        }
                    }
                    // The upload and punch-in are tied to the caller's scope and run only while it
                    // is active.
                    scope.launch {
                        // Upload the selfie
                        val uploadResult = withContext(Dispatchers.IO) {

                            // Any thrown error becomes a failed Result, and the photo is deleted
                            // after the attempt whether it succeeded or not.
                            runCatching { uploadSelfie(photoFile, riderId, token, "punch_in") }
                                .also { photoFile.delete() }
                        }
                        // The error text is lowercased for keyword matching; with no exception or
                        // no message it becomes empty and matches no keyword.
                        val uploadError = uploadResult.exceptionOrNull()?.message?.lowercase().orEmpty()

                        val uploadResponse = uploadResult.getOrNull()

                        if (uploadResult.isFailure) {
                            // A message such as "Face not recognized" contains face, so it sets
                            // the enrollment flag; other failures show the raw message.
                            if ("face" in uploadError || "match" in uploadError) {
                                faceEnrollmentRequired.value = true
                                reportMessage(onResult, "Face does not match your profile photo. Select rider again and retake selfie.")
                            } else {
                                reportMessage(onResult, "Upload error: ${uploadResult.exceptionOrNull()?.message ?: "Unknown error"}")
                            }
                            return@launch
                        }
                        // The non-null assertion holds because failure returned above; without a
                        // stored path the punch-in is never sent.
                        if (!uploadResponse!!.success || uploadResponse.path.isNullOrBlank()) {
                            reportUploadFailure(onResult, uploadResponse)
                            return@launch
                        }
                        // Punch in
                        val lat = punchLocation?.latitude ?: 0.0
                        val lng = punchLocation?.longitude ?: 0.0
                        // A missing location is sent as 0.0, 0.0 and a missing address as an empty
                        // string.
                        val punchInRequest = PunchInRequest(
                            employeeId = riderId,
                            token = token,
                            punchInLatitude = lat,
                            punchInLongitude = lng,
                            punchInAddress = cachedAddress.value ?: "",
                            punchInSelfiePath = uploadResponse.path
                        )
                        // Errors thrown by the punch-in call are captured rather than escaping the
                        // coroutine.
                        val punchInResult = withContext(Dispatchers.IO) { runCatching { RiderApiService.api.punchIn(punchInRequest) }
                        }
                        if (punchInResult.isFailure) {
                            val err = punchInResult.exceptionOrNull()?.message?.lowercase().orEmpty()
                            // Messages mentioning fake or mock become the fake-location report;
                            // others show the raw text or Unknown error.
                            if ("fake" in err || "mock" in err) {
                                reportFakeLocation(onResult)
                            } else {
                                reportMessage(onResult, "Punch-in error: ${punchInResult.exceptionOrNull()?.message ?: "Unknown error"}")
                            }
                            return@launch
                        }
                        // Failure returned above, so the response is non-null and its flags decide
                        // the outcome.
                        reportPunchInResult(punchInResult.getOrNull()!!, onResult)
                    }
                }

                override fun onError(exception: ImageCaptureException) {
                    // A capture failure deletes the temp file and resets state directly, bypassing
                    // the result callback.
                    photoFile.delete()
                    isPunchingIn.value = false
                    errorMessage.value = "Photo error: ${exception.message}"
                }
            }
        )
    } catch (e: Exception) {
        // Errors thrown while setting up the capture, such as temp file creation failing, appear
        // as a generic error.
        isPunchingIn.value = false
        errorMessage.value = "Error: ${e.message}"
    }
}
