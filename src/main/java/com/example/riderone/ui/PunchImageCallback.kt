/*
 * Connects the CameraX saved-image callback to the punch-in flow. Once the selfie file is written,
 * it launches a coroutine that passes the file, rider credentials, location and cached address to
 * runPunchIn. It then maps the result onto shared Compose state. Every outcome, including a
 * capture error, clears isPunchingIn so the UI leaves its busy state.
 */
package com.example.riderone.ui

import android.location.Location

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.compose.runtime.MutableState

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PunchImageCallback(
    private val scope: CoroutineScope,
    private val file: File,
    private val riderId: String,
    private val token: String,
    private val locationForPunch: Location?,
    private val cachedPunchInAddress: MutableState<String?>,
    private val onPunchInSuccess: () -> Unit,
    private val isPunchingIn: MutableState<Boolean>,
    private val faceEnrollmentRequired: MutableState<Boolean>,
    private val isReviewPending: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>
) : ImageCapture.OnImageSavedCallback {

    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
        scope.launch {
            // The cached address is read when the image is saved, not when the callback was built,
            // and a null value is passed through.
            val address = cachedPunchInAddress.value

            runPunchIn(
                selfieFile = file,
                riderId = riderId,
                token = token,
                resolvedLocation = locationForPunch,
                resolvedAddress = address,
                enrollmentRequired = faceEnrollmentRequired.value
            ) { success, review, message ->

                isPunchingIn.value = false

                // A success flagged for review does not call onPunchInSuccess but sets
                // isReviewPending, which refreshReviewStatus later resolves.
                when {
                    success -> {
                        // Any success, whether reviewed or not, clears the enrollment flag, so the
                        // next punch-in passes enrollmentRequired = false.
                        faceEnrollmentRequired.value = false

                        if (review) {
                            isReviewPending.value = true
                            errorMessage.value =
                                message
                                    ?: "Attendance is under admin review."
                        } else {
                            onPunchInSuccess()
                        }
                    }

                    else -> {
                        errorMessage.value =
                            message ?: "Punch in failed"
                    }
                }
            }
        }
    }

    override fun onError(exception: ImageCaptureException) {
        scope.launch {
            isPunchingIn.value = false

            // A failed capture never reaches runPunchIn. A null exception message renders as
            // "Capture failed: null".
            errorMessage.value =
                "Capture failed: ${exception.message}"
        }
    }
}
