/*
 * Shows the daily punch-in screen: it asks for location and camera permissions, caches a GPS fix
 * and a geocoded address in the background, shows a front-camera preview and takes a selfie on
 * demand. The saved selfie goes to runPunchIn, which shrinks it, uploads it and only then sends
 * the punch-in request with the returned path, reporting back to the screen on the main thread.
 * The screen and the punch-in path share the cached location and address, which are read when the
 * photo is saved. The review flag switches the main button from capturing to re-checking approval.
 */
package com.example.riderone.ui

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Geocoder
import android.location.Location
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.riderone.LocationHelper
import com.example.riderone.api.PunchInRequest
import com.example.riderone.api.RiderApiService
import java.io.File
import java.io.FileOutputStream
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.HttpException

/**
 * onPunchInSuccess fires in two cases: the startup status check finds a punch-in that needs no
 * face review, or a capture succeeds without review. reviewPending seeds the local review flag and
 * overrides it whenever the parameter changes.
 */
@Composable
fun AttendanceScreen(
    riderId: String,
    token: String,
    modifier: Modifier = Modifier,
    reviewPending: Boolean = false,
    onPunchInSuccess: () -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val punchInScope = rememberCoroutineScope()
    // Set only after the camera binds successfully inside the preview factory, and cleared when
    // the preview leaves composition. While it is null, a tap shows "Camera not ready" instead of
    // capturing.
    var imageCapture by remember { mutableStateOf<ImageCapture?>(null) }
    // Kept as a state object, not only a delegate, so refreshReviewStatus can write the error
    // message from outside this composable.
    val cameraErrorState = remember { mutableStateOf<String?>(null) }
    var cameraError by cameraErrorState
    var isPunchingIn by remember { mutableStateOf(false) }
    var isCheckingEnrollment by remember { mutableStateOf(false) }
    var faceEnrollmentRequired by remember { mutableStateOf(false) }
    // Also held as a state object for refreshReviewStatus. Local captures and refreshes may change
    // it, and the effect keyed on reviewPending resets it when the parameter changes.
    val isReviewPendingState = remember { mutableStateOf(reviewPending) }
    var isReviewPending by isReviewPendingState
    // Filled once location permission is granted. The address below is derived from it, and both
    // are read at capture time rather than at click time.
    var cachedPunchInLocation by remember { mutableStateOf<Location?>(null) }
    var cachedPunchInAddress by remember { mutableStateOf<String?>(null) }

    // Read synchronously so the first frame already reflects permissions granted earlier, without
    // waiting for an effect.
    var hasLocationPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        )
    }
    var hasCameraPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        )
    }
    // Saveable, so the automatic combined request fires at most once, even across configuration
    // changes. Later requests come only from the Allow buttons.
    var hasRequestedRuntimePermissions by rememberSaveable { mutableStateOf(false) }

    // Permissions not part of this request keep their current state.
    val permissionsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { granted ->
        hasLocationPermission = granted[Manifest.permission.ACCESS_FINE_LOCATION] ?: hasLocationPermission
        // A location-only request leaves the camera flag untouched through the fallback, and a
        // camera-only request does the same for location.
        hasCameraPermission = granted[Manifest.permission.CAMERA] ?: hasCameraPermission
    }

    // Re-reads both grants after the screen enters composition, so the flags match the system
    // state before the request effect decides what to ask for.
    LaunchedEffect(Unit) {
        hasLocationPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        hasCameraPermission = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    // Reruns whenever either flag changes, but the saved flag stops a second automatic prompt. For
    // example, with nothing granted it asks for FINE, COARSE and CAMERA in one dialog; if location
    // is then granted, the rerun returns early even though the camera is still denied.
    LaunchedEffect(hasLocationPermission, hasCameraPermission) {
        if (hasRequestedRuntimePermissions) return@LaunchedEffect
        val permissionsToRequest = buildList {
            if (!hasLocationPermission) {
                add(Manifest.permission.ACCESS_FINE_LOCATION)
                add(Manifest.permission.ACCESS_COARSE_LOCATION)
            }
            if (!hasCameraPermission) add(Manifest.permission.CAMERA)
        }
        if (permissionsToRequest.isNotEmpty()) {
            hasRequestedRuntimePermissions = true
            permissionsLauncher.launch(permissionsToRequest.toTypedArray())
        }
    }

    // Fetches again each time the permission turns true. When permission is lost, the cached
    // location is left as it was.
    LaunchedEffect(hasLocationPermission) {
        if (!hasLocationPermission) return@LaunchedEffect
        cachedPunchInLocation = LocationHelper.getLocationForPunchIn(context)
    }

    // Uses the deprecated synchronous Geocoder call, so it runs on IO. No result, or any
    // exception, leaves the address null, and the punch-in then sends a null address.
    LaunchedEffect(cachedPunchInLocation) {
        val location = cachedPunchInLocation ?: return@LaunchedEffect
        cachedPunchInAddress = withContext(Dispatchers.IO) {
            try {
                @Suppress("DEPRECATION")
                Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.latitude, location.longitude, 1)
                    ?.firstOrNull()
                    ?.getAddressLine(0)
            } catch (e: Exception) {
                null
            }
        }
    }

    // Runs again whenever rider or token changes and resets the enrollment flags first. Blank
    // credentials skip the network call entirely, and an exception from the status call leaves the
    // screen in its normal punch-in state.
    LaunchedEffect(riderId, token) {
        faceEnrollmentRequired = false
        isCheckingEnrollment = false
        if (riderId.isBlank() || token.isBlank()) return@LaunchedEffect
        try {
            val status = withContext(Dispatchers.IO) {
                fetchAttendanceStatus(riderId, token)
            }
            // Leaves the screen only when all three hold: the call succeeded, a punch-in exists
            // and no face review is required.
            if (status.success && status.hasPunchIn && !status.faceReviewRequired) {
                onPunchInSuccess()
            }
        } catch (e: Exception) {
        }
    }

    LaunchedEffect(reviewPending) {
        isReviewPending = reviewPending
    }

    // The camera is bound to the activity, so it is released when this screen leaves.
    DisposableEffect(Unit) {
        // get() blocks on the provider future. runCatching keeps a failure there from throwing
        // during disposal.
        onDispose { runCatching { ProcessCameraProvider.getInstance(context).get().unbindAll() } }
    }

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.primaryContainer,
            shape = RoundedCornerShape(bottomStart = 24.dp, bottomEnd = 24.dp)
        ) {
            Column(modifier = Modifier.padding(20.dp)) {
                Text(
                    text = "Punch In for today",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = if (isReviewPending) {
                        "Attendance is under face review. Wait for admin approval."
                    } else {
                        "Take a selfie to mark your attendance."
                    },
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(modifier = Modifier.height(12.dp))
                // The order of the checks matters: review status wins over the permission and GPS
                // messages, so a rider under review never sees "Location: waiting...".
                Text(
                    text = when {
                        isReviewPending -> "Attendance review: pending admin approval"
                        !hasLocationPermission -> "Location permission required"
                        cachedPunchInLocation == null -> "Location: waiting..."
                        else -> "Location: ready"
                    },
                    style = MaterialTheme.typography.bodySmall
                )
                Spacer(modifier = Modifier.height(8.dp))
                // Launches the request directly and bypasses the once-only automatic flag. The
                // launcher callback then updates only the location flag.
                if (!hasLocationPermission) {
                    Button(onClick = {
                        permissionsLauncher.launch(
                            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        )
                    }) {
                        Text("Allow location")
                    }
                }
                if (!hasCameraPermission) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Button(onClick = {
                        permissionsLauncher.launch(arrayOf(Manifest.permission.CAMERA))
                    }) {
                        Text("Allow camera")
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // weight(1f) gives the camera area all the height left between the header and the bottom
        // bar.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(20.dp)
                .background(
                    MaterialTheme.colorScheme.surfaceVariant,
                    RoundedCornerShape(16.dp)
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Review mode takes precedence and removes the preview entirely. Leaving the camera
            // branch disposes its effect, which clears imageCapture and unbinds the camera.
            when {
                isReviewPending -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "Your attendance was marked suspicious and sent for admin review.\n\nPlease tap refresh after admin approves from CRM.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
                hasCameraPermission -> {
                    // Leaving the preview (review state or another screen) releases the camera.
                    DisposableEffect(Unit) {
                        onDispose {
                            // Clearing this stops a later tap from capturing with a use case that
                            // is no longer bound; the tap reports "Camera not ready" instead.
                            imageCapture = null
                            runCatching { ProcessCameraProvider.getInstance(context).get().unbindAll() }
                        }
                    }
                    AndroidView(
                        factory = { ctx ->
                            PreviewView(ctx).apply {
                                // post defers the binding to a later main-thread pass, after the
                                // factory has returned the view, so surfaceProvider belongs to a
                                // created view.
                                post {
                                    try {
                                        // get() blocks the main thread until the provider future
                                        // completes; a failure here lands in the catch below.
                                        val cameraProvider = ProcessCameraProvider.getInstance(ctx).get()
                                        val preview = Preview.Builder().build().also {
                                            it.setSurfaceProvider(surfaceProvider)
                                        }
                                        val capture = ImageCapture.Builder()
                                            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                                            .build()
                                        // Clears any earlier use cases so that re-entering the
                                        // preview binds a fresh preview and capture pair.
                                        cameraProvider.unbindAll()
                                        val cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
                                        // Binding to the lifecycle owner lets CameraX stop and
                                        // start with it. imageCapture is published only after this
                                        // call returns without throwing.
                                        cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, preview, capture)
                                        imageCapture = capture
                                    } catch (e: Exception) {
                                        // A binding failure leaves imageCapture null and shows the
                                        // message in the bottom bar above the button.
                                        cameraError = "Camera error: ${e.message}"
                                    }
                                }
                            }
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                }
                else -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("Camera permission required")
                    }
                }
            }
        }

        Surface(
            modifier = Modifier.fillMaxWidth()
        ) {
            Column(
                modifier = Modifier
                    .navigationBarsPadding()
                    .padding(20.dp)
            ) {
                // One error slot is shared by binding, capture, upload and review-refresh
                // messages, so a newer message replaces an older one.
                cameraError?.let { error ->
                    Text(
                        text = error,
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.error,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodySmall
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                }

                // In review mode the button only re-checks approval and never captures, whatever
                // the camera state.
                Button(
                    onClick = {
                        if (isReviewPending) {
                            // Re-check whether the admin has approved the pending attendance.
                            // Approval uses the same rule as the initial check; a rejection leaves
                            // review mode so the rider can punch in again.
                            punchInScope.launch {
                                // Gets the state holders rather than values, so it can clear
                                // review mode, set an error or finish via onPunchInSuccess.
                                refreshReviewStatus(riderId, token, isReviewPendingState, cameraErrorState, onPunchInSuccess)
                            }
                            return@Button
                        }
                        if (isPunchingIn) return@Button
                        val capture = imageCapture
                        if (capture == null) {
                            cameraError = "Camera not ready. Please wait."
                            return@Button
                        }
                        cameraError = null
                        isPunchingIn = true
                        punchInScope.launch {
                            // The timestamped name in the cache directory keeps each attempt in
                            // its own file; runPunchIn deletes it once the attempt finishes.
                            val selfieFile = File(
                                context.cacheDir,
                                "punch_in_selfie_${System.currentTimeMillis()}.jpg"
                            )
                            val outputOptions = ImageCapture.OutputFileOptions.Builder(selfieFile).build()
                            // The main executor means both callbacks update Compose state on the
                            // main thread.
                            capture.takePicture(
                                outputOptions,
                                ContextCompat.getMainExecutor(context),
                                object : ImageCapture.OnImageSavedCallback {
                                    // The callback is not suspending, so it launches runPunchIn in
                                    // the screen's scope, which is cancelled if the screen leaves
                                    // composition.
                                    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                                        punchInScope.launch {
                                            // The cached location and address are read here, when
                                            // the image has been saved, so a fix that arrived
                                            // after the click is still used.
                                            runPunchIn(
                                                selfieFile = selfieFile,
                                                riderId = riderId,
                                                token = token,
                                                resolvedLocation = cachedPunchInLocation,
                                                resolvedAddress = cachedPunchInAddress,
                                                enrollmentRequired = faceEnrollmentRequired
                                            ) { success, reviewRequired, errorMessage ->
                                                isPunchingIn = false
                                                // Success with review switches to review mode and
                                                // keeps a message. Plain success leaves the screen.
                                                // Failure sets the review flag from the callback's
                                                // second value and shows its message.
                                                if (success && reviewRequired) {
                                                    isReviewPending = true
                                                    cameraError = errorMessage ?: "Attendance is under admin review."
                                                } else if (success) {
                                                    onPunchInSuccess()
                                                } else {
                                                    isReviewPending = reviewRequired
                                                    cameraError = errorMessage
                                                }
                                            }
                                        }
                                    }

                                    // A capture failure re-enables the button and shows the
                                    // CameraX message. runPunchIn is not called, so no upload
                                    // happens.
                                    override fun onError(exception: ImageCaptureException) {
                                        isPunchingIn = false
                                        cameraError = "Capture failed: ${exception.message}"
                                    }
                                }
                            )
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    enabled = !isPunchingIn &&
                        hasCameraPermission &&
                        hasLocationPermission &&
                        cachedPunchInLocation != null,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary
                    )
                ) {
                    Text(
                        text = when {
                            // The same order as the status line: review first, then the
                            // in-progress state, then waiting for GPS.
                            isReviewPending -> "Refresh Approval Status"
                            isPunchingIn -> "Punching in..."
                            cachedPunchInLocation == null -> "Waiting for GPS..."
                            else -> "Punch In"
                        },
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
    }
}

/**
 * Does its work on IO and calls onResult(success, reviewRequired, message) on the main thread.
 * Each mock, failed-upload, rejected and exception path reports (false, false, message), while
 * accepted responses go to reportPunchInResult. The selfie files are deleted in finally whatever
 * the outcome.
 */
internal suspend fun runPunchIn(
    selfieFile: File,
    riderId: String,
    token: String,
    resolvedLocation: Location?,
    resolvedAddress: String?,
    enrollmentRequired: Boolean,
    onResult: (Boolean, Boolean, String?) -> Unit
) {
    withContext(Dispatchers.IO) {
        // Declared outside the try so finally can delete the resized copy even when the upload or
        // punch-in throws.
        var uploadFile = selfieFile
        try {
            val latitude = resolvedLocation?.latitude
            val longitude = resolvedLocation?.longitude
            // A null location counts as not mocked, so the attempt goes ahead with null
            // coordinates.
            val isFakeLocation = if (resolvedLocation != null) {
                LocationHelper.isMockLocation(resolvedLocation)
            } else {
                false
            }

            // Stops before anything is uploaded; finally still deletes the captured selfie.
            if (isFakeLocation) {
                withContext(Dispatchers.Main) {
                    onResult(false, false, "Mock location detected. Disable it and try again.")
                }
                return@withContext
            }

            // May return selfieFile itself when it cannot be resized; the cleanup in finally
            // checks for this.
            uploadFile = prepareSelfieForUpload(selfieFile)
            val requestFile = uploadFile.asRequestBody("image/jpeg".toMediaTypeOrNull())
            val selfiePart = MultipartBody.Part.createFormData(
                "selfie",
                uploadFile.name,
                requestFile
            )
            // The multipart text fields are sent as plain text next to the selfie part, which goes
            // under the name "selfie".
            val riderIdBody = riderId.toRequestBody("text/plain".toMediaType())
            val tokenBody = token.toRequestBody("text/plain".toMediaType())
            val purposeBody = "punch_in".toRequestBody("text/plain".toMediaType())
            val uploadResponse = RiderApiService.api.uploadSelfie(
                selfiePart,
                riderIdBody,
                tokenBody,
                purposeBody
            )
            // Both a success flag and a non-blank path are required, because the punch-in request
            // references the uploaded file by that path.
            if (uploadResponse.success && !uploadResponse.path.isNullOrBlank()) {
                val punchInResponse = RiderApiService.api.punchIn(
                    PunchInRequest(
                        riderId,
                        token,
                        uploadResponse.path,
                        latitude,
                        longitude,
                        resolvedAddress,
                        if (isFakeLocation) 1 else 0,
                        null,
                        "Present"
                    )
                )
                withContext(Dispatchers.Main) {
                    // An already-punched-in response is accepted like a success, and
                    // reportPunchInResult decides the callback values.
                    if (punchInResponse.success || punchInResponse.alreadyPunchedIn) {
                        reportPunchInResult(punchInResponse, onResult)
                    } else {
                        onResult(false, false, "Punch in failed. Please try again.")
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    onResult(false, false, "Selfie upload failed. Please try again.")
                }
            }
        } catch (e: HttpException) {
            // 401 and 403 get their own messages. Every other code, including 500, gets the
            // generic message with the code, for example "Server error (502). Please try again."
            val message = when (e.code()) {
                401 -> "Session expired. Please log out and log in again."
                403 -> "Access denied. Contact your administrator."
                500 -> "Server error (${e.code()}). Please try again."
                else -> "Server error (${e.code()}). Please try again."
            }
            withContext(Dispatchers.Main) {
                onResult(false, false, message)
            }
        } catch (e: UnknownHostException) {
            withContext(Dispatchers.Main) {
                onResult(false, false, "No network connection.")
            }
        } catch (e: SocketTimeoutException) {
            withContext(Dispatchers.Main) {
                onResult(false, false, "Request timed out. Please try again.")
            }
        } catch (e: InterruptedIOException) {
            withContext(Dispatchers.Main) {
                onResult(false, false, "Request was interrupted. Please try again.")
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                onResult(false, false, "Punch in failed: ${e.message}")
            }
        } finally {
            // The resized copy is deleted only when it is a separate file; the original is always
            // deleted. runCatching keeps cleanup from throwing out of finally.
            if (uploadFile != selfieFile) {
                runCatching { uploadFile.delete() }
            }
            runCatching { selfieFile.delete() }
        }
    }
}

/**
 * Returns a smaller JPEG copy in the same directory, or the original file when the size cannot be
 * read, decoding fails or anything throws.
 */
private fun prepareSelfieForUpload(originalFile: File): File {
    return try {
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(originalFile.absolutePath, options)
        val width = options.outWidth
        val height = options.outHeight
        // A non-positive size means the header could not be read, so the original is uploaded as
        // it is.
        if (width <= 0 || height <= 0) return originalFile

        val maxDimension = 1280
        var sampleSize = 1
        // Doubles the sample size until both sides fit within 1280. For example, 4000x3000 gives
        // 2000x1500 at 2, still too large, then 1000x750 at 4, which stops the loop. Powers of two
        // match how BitmapFactory applies inSampleSize.
        while (width / sampleSize > maxDimension || height / sampleSize > maxDimension) {
            sampleSize = sampleSize shl 1
        }

        val scaledOptions = BitmapFactory.Options().apply {
            inSampleSize = sampleSize.coerceAtLeast(1)
        }
        val bitmap = BitmapFactory.decodeFile(originalFile.absolutePath, scaledOptions) ?: return originalFile
        // A separate prefix and timestamp keep the copy apart from the original, so runPunchIn can
        // delete each file separately.
        val compressedFile = File(originalFile.parentFile, "punch_in_upload_${System.currentTimeMillis()}.jpg")
        FileOutputStream(compressedFile).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out)
            out.flush()
        }
        // Frees the decoded pixels once they are written, since only the file is returned.
        bitmap.recycle()
        compressedFile
    } catch (e: Exception) {
        originalFile
    }
}
