package com.example.riderone

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.riderone.api.AppUpdatePrompt
import com.example.riderone.api.AppUpdateService
import com.example.riderone.device.DeviceStateGuard
import com.example.riderone.location.TravelTrackingService
import com.example.riderone.ui.AttendanceScreen
import com.example.riderone.update.InAppUpdateDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.time.LocalDate

private val C_BG_TOP = Color(0xFFFFF5EE)
private val C_BG_BOT = Color(0xFFF4F6FF)
private val C_ACCENT_A = Color(0xFFFF6B2C)

// Root composable: runs the startup checks (crash report, app update, mock location, session restore,
// attendance, tracking and session heartbeat) and picks which top-level screen to show.
@Composable
fun AppRoot() {
    val context = LocalContext.current
    // Show the last uncaught crash on next launch so issues are visible instead of silently closing.
    var crashMessage = remember { mutableStateOf<String?>(RiderOneApplication.getLastCrash(context)) }
    if (crashMessage.value != null) {
        // onDismissRequest does nothing, so back or an outside tap cannot close the dialog; only
        // Continue clears the message.
        Dialog(
            onDismissRequest = { },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            val msg = crashMessage.value.orEmpty()
            // Inner Box draws a solid background color.
            Box(
                modifier = Modifier
                    .padding(16.dp)
                    .background(Color.White, RoundedCornerShape(16.dp))
                    .padding(20.dp)   // Internal text padding
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("App crashed before", fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(12.dp))
                    Text(msg)
                    Spacer(Modifier.height(16.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        TextButton(onClick = {
                            android.content.ClipboardManager::class.java.let { _ ->
                                val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                                cm.setPrimaryClip(android.content.ClipData.newPlainText("Crash", msg))
                            }
                        }) { Text("Copy") }
                        TextButton(onClick = { crashMessage.value = null }) { Text("Continue") }
                    }
                }
            }
        }
        // While a crash report is pending, nothing below is composed, so the update check, session
        // restore and every other effect only start after Continue is tapped.
        return
    }

    // App update gate from backend: if a required APK exists, show an in-app update dialog
    // on every open until the update is installed.
    var appUpdatePrompt = remember { mutableStateOf<AppUpdatePrompt?>(null) }
    LaunchedEffect(Unit) {
        val update = withContext(Dispatchers.IO) { fetchAppUpdateConfig(context) }
        if (update != null) {
            val installedCode = AppUpdateService.installedVersionCode(context)
            val latestCode = update.latestVersionCode ?: 0
            val minCode = update.minSupportedVersionCode ?: 0
            // A missing version code counts as 0. Example: installed 12, latest 14 prompts;
            // installed 14, latest 14, min 15 also prompts; installed 14, latest 14, min 0 does
            // not.
            val requiresUpdate = installedCode < latestCode || (minCode > 0 && installedCode < minCode)
            val resolvedApkUrl = AppUpdateService.resolveUrl(update.apkUrl).orEmpty()
            // A required update with a blank or unresolvable APK URL shows no prompt.
            if (requiresUpdate && resolvedApkUrl.isNotBlank()) {
                appUpdatePrompt.value = AppUpdatePrompt(
                    message = update.message?.takeIf { it.isNotBlank() }
                        ?: "A required RiderOne update is available. Please install to continue.",
                    apkUrl = resolvedApkUrl,
                    latestVersionName = update.latestVersionName.orEmpty(),
                    latestVersionCode = latestCode,
                    currentVersionName = AppUpdateService.installedVersionName(context)
                )
            }
        }
    }

    appUpdatePrompt.value?.let { prompt ->
        InAppUpdateDialog(
            message = prompt.message,
            apkUrl = prompt.apkUrl,
            latestVersionName = prompt.latestVersionName,
            latestVersionCode = prompt.latestVersionCode,
            currentVersionName = prompt.currentVersionName
        )
    }

    // Notification permission prompt (Android 13+).
    val notifLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { /* ignored; best-effort */ }
    )

    // Mock location: check once at start, then re-check every 15s while app is open.
    var mockCheckCounter = remember { mutableIntStateOf(0) }
    // Keyed on mockCheckCounter, so each counter bump re-reads the permission.
    val hasLocationPermission = remember(mockCheckCounter.intValue) {
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }
    // A mocked fix is only looked for when a location permission is held; the app-level mock check
    // runs regardless.
    val mockEnabled = remember(mockCheckCounter.intValue) { val appMockEnabled = LocationHelper.isMockLocationAppEnabled(context) || (hasLocationPermission && LocationHelper.isLocationActuallyMocked(context))
        appMockEnabled
    }

    // Coroutine scope for work started from callbacks (provider changes, logout).
    val appScope = rememberCoroutineScope()

    var session = remember { mutableStateOf<RiderSession?>(null) }
    var loggedIn = remember { mutableStateOf(false) }
    val showWelcome = remember { mutableStateOf(false) }
    var welcomeMinElapsed = remember { mutableStateOf(false) }
    var sessionReady = remember { mutableStateOf(false) }

    // Waits for sessionReady so the guard is not synced as logged out before the stored session
    // has been loaded.
    LaunchedEffect(loggedIn.value, sessionReady.value) { if (!sessionReady.value) return@LaunchedEffect; DeviceStateGuard.sync(context, loggedIn.value) }

    var attendanceChecked = remember { mutableStateOf(false) }
    var attendanceRequired = remember { mutableStateOf(false) }
    var attendanceOnDuty = remember { mutableStateOf(false) }
    var attendanceReview = remember { mutableStateOf(false) }
    val postLogoutMessage = remember { mutableStateOf<String?>(null) }
    var lastAttendanceCheckDate = remember { mutableStateOf("") }

    val lifecycleOwner = LocalLifecycleOwner.current
    // When the app comes back to the foreground on a new day, send the rider back through attendance.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                DeviceStateGuard.sync(context, loggedIn.value)
                val today = LocalDate.now().toString()
                // The check date is only written after a successful attendance check. An empty
                // date means no check has succeeded yet, so resume leaves the gate alone. Dates
                // compare as ISO strings in the device's local zone.
                if (loggedIn.value && attendanceChecked.value &&
                    lastAttendanceCheckDate.value.isNotEmpty() && lastAttendanceCheckDate.value != today
                ) {
                    attendanceRequired.value = true
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Re-run the mock-location check when the location providers change.
    DisposableEffect(Unit) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context?, intent: Intent?) {
                // The broadcast only bumps the counter; the mock state is recomputed by the keyed
                // remember blocks on the next composition.
                appScope.launch { mockCheckCounter.intValue = mockCheckCounter.intValue + 1 }
            }
        }
        ContextCompat.registerReceiver(
            context,
            receiver,
            IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // Wrapped so a receiver that is no longer registered does not throw during dispose.
        onDispose { runCatching { context.unregisterReceiver(receiver) } }
    }

    // Ask for notification permission once on start (Android 13+).
    LaunchedEffect(Unit) {
        val perm = Manifest.permission.POST_NOTIFICATIONS
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) { notifLauncher.launch(perm) }
    }

    // Re-check mock location every 15 seconds while app is open.
    LaunchedEffect(Unit) {
        // Runs until AppRoot leaves composition, which cancels the delay.
        while (true) {
            delay(15_000L)
            mockCheckCounter.intValue = mockCheckCounter.intValue + 1
        }
    }

    val emulator = LocationHelper.isEmulator()
    // Emulators mock location: skip the mock block on emulators.
    if (!emulator && mockEnabled) {
        MockLocationBlockScreen(
            {
                // Re-check right away.
                mockCheckCounter.intValue++
            }
        )
        // This early return takes every effect below out of composition, cancelling the heartbeat,
        // tracking sync and ping. When the block clears they start again, so the stored session is
        // reloaded and the welcome screen shows again.
        return
    }

    LaunchedEffect(Unit) {
        val stored = loadSession(context)
        if (stored != null) {
            session.value = stored
            loggedIn.value = true
            // Clearing the flag keeps the loading gate up until the attendance effect has
            // re-checked this restored session.
            attendanceChecked.value = false
            showWelcome.value = true
            welcomeMinElapsed.value = false
            // The spinner stays for at least 300 ms before the welcome screen replaces it.
            delay(300L)
        }
        // Set even when no session is stored, so the login screen appears.
        sessionReady.value = true
    }

    // Leave the welcome screen once its minimum time has passed and attendance is known.
    LaunchedEffect(showWelcome.value, welcomeMinElapsed.value, attendanceChecked.value) {
        // Both conditions are needed: WelcomeScreen reporting its minimum time and attendance
        // being known.
        if (showWelcome.value && welcomeMinElapsed.value && attendanceChecked.value) {
            showWelcome.value = false
        }
    }

    // Check attendance once per login; a new calendar day re-opens the attendance gate on resume.
    LaunchedEffect(loggedIn.value, session.value?.riderId, session.value?.token) {
        if (!loggedIn.value) return@LaunchedEffect
        val rid = session.value?.riderId
            ?: return@LaunchedEffect
        val token = session.value?.token
            ?: return@LaunchedEffect

        // Reset gate: active session must re-check attendance / resume on process restore.
        attendanceChecked.value = false

        try {
            val att = withContext(Dispatchers.IO) { fetchAttendanceCheck(rid, token) }
            attendanceReview.value = att.faceReviewRequired
            attendanceOnDuty.value = att.isOnDutyToday
            // Leave or week off always clears the requirement. Otherwise attendance is required if
            // the call failed, there is no punch-in, or face review is pending. Example: success,
            // punched in, no review gives false.
            attendanceRequired.value =
                !att.isOnLeave && !att.isOnWeekOff && (!att.success || !att.hasPunchIn || att.faceReviewRequired)
            lastAttendanceCheckDate.value = LocalDate.now().toString()
        } catch (t: Exception) {
            // Any failure sends the rider to the attendance screen and marks them off duty, which
            // also stops tracking.
            attendanceRequired.value = true
            attendanceOnDuty.value = false
            attendanceReview.value = false
        } finally {
            // The finally block always ends the loading state, even when the check throws.
            attendanceChecked.value = true
        }
    }

    // Keep the travel tracking service in step with login, attendance and duty state.
    LaunchedEffect(
        loggedIn.value,
        attendanceChecked.value,
        attendanceOnDuty.value,
        session.value?.riderId,
        session.value?.sessionId
    ) {
        val s = session.value
        if (loggedIn.value && s != null) {
            // A non-positive session id leaves the tracking service as it is, neither started nor
            // stopped.
            if (s.sessionId <= 0) return@LaunchedEffect
            // Configured before start or stop, so the service holds the current rider, session and
            // token.
            runCatching { TravelTrackingService.configureTrackingSession(context, s.riderId, s.sessionId, s.token) }
            val hasPermission =
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            // Tracking runs only when attendance is known, the rider is on duty and a location
            // permission is held. Any other combination stops it.
            if (attendanceChecked.value && attendanceOnDuty.value && hasPermission) {
                runCatching { TravelTrackingService.start(context) }
            } else {
                runCatching { TravelTrackingService.stop(context) }
            }
            return@LaunchedEffect
        }
        // When logged out or sessionless, the service is stopped first and then its stored session
        // is cleared.
        runCatching { TravelTrackingService.stop(context) }
        runCatching { TravelTrackingService.clearTrackingSession(context) }
    }

    // Send one location ping while the rider is on duty with an active session.
    LaunchedEffect(
        loggedIn.value,
        attendanceOnDuty.value,
        session.value?.riderId,
        session.value?.sessionId,
        session.value?.token
    ) {
        // This sends a single ping each time a key changes; it is not a periodic loop.
        if (!loggedIn.value || !attendanceOnDuty.value) return@LaunchedEffect
        val s = session.value ?: return@LaunchedEffect
        if (s.sessionId <= 0) return@LaunchedEffect
        val hasFine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val hasCoarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (!hasFine && !hasCoarse) return@LaunchedEffect
        val loc = runCatching {
            withContext(Dispatchers.IO) { LocationHelper.lastKnownLocation(context) }
        }.getOrNull() ?: return@LaunchedEffect
        // Mocked fixes are never sent.
        if (LocationHelper.isMockLocation(loc)) return@LaunchedEffect
        // Ignore ping failures; attendance gating and login have separate paths.
        runCatching {
            val appInfo = LocationHelper.getAppVersionInfo(context, "riderone")
            withContext(Dispatchers.IO) {
                postLocationPing(
                    session = s,
                    location = loc,
                    context = context,
                    appVersionInfo = appInfo
                )
            }
        }
    }

    // Session heartbeat every 5s while logged in; logs out locally once the server ends the session.
    LaunchedEffect(loggedIn.value, session.value?.riderId, session.value?.token) {
        if (!loggedIn.value) return@LaunchedEffect
        val rid = session.value?.riderId ?: return@LaunchedEffect
        val token = session.value?.token ?: return@LaunchedEffect
        if (token.isBlank()) return@LaunchedEffect
        while (true) {
            val hasActiveSession = try {
                val response = withContext(Dispatchers.IO) { fetchSessionHeartbeat(rid, token, context) }
                response.success && response.active
            } catch (e: HttpException) {
                // Only a 401 ends the session. Other HTTP errors keep the rider logged in.
                e.code() != 401
            } catch (e: Exception) {
                // Network errors shouldn't force logout.
                true
            }
            if (!hasActiveSession) {
                performLocalLogout(
                    context,
                    session,
                    loggedIn,
                    attendanceChecked,
                    attendanceRequired,
                    attendanceOnDuty,
                    attendanceReview,
                    postLogoutMessage,
                    "Your session ended. Please log in again."
                )
                // Logging out ends the loop; a later login restarts it through the changed keys.
                return@LaunchedEffect
            }
            // The heartbeat repeats every 5 s, and changing the rider id or token restarts the
            // loop.
            delay(5_000L)
        }
    }

    if (!sessionReady.value) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(C_BG_TOP, C_BG_BOT))),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(color = C_ACCENT_A, strokeWidth = 3.dp)
        }
    } else if (showWelcome.value) {
        WelcomeScreen(
            session.value?.riderName,
            onDone = { welcomeMinElapsed.value = true }
        )
    } else if (!loggedIn.value) {
        LoginScreen(
            prefilledMessage = postLogoutMessage.value,
            onBack = { postLogoutMessage.value = null },
            onLoggedIn = { response, rememberMe ->
                postLogoutMessage.value = null
                session.value = saveSession(context, response, rememberMe)
                welcomeMinElapsed.value = false
                showWelcome.value = true
                attendanceChecked.value = false
                loggedIn.value = true
            }
        )
    } else if (!attendanceChecked.value) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(C_BG_TOP, C_BG_BOT))),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(color = C_ACCENT_A, strokeWidth = 3.dp)
        }
    } else if (attendanceRequired.value) {
        // A missing session passes empty strings instead of null.
        val rid = session.value?.riderId ?: ""
        val token = session.value?.token ?: ""
        AttendanceScreen(
            riderId = rid,
            token = token,
            faceReviewPending = attendanceReview.value,
            onAttendanceDone = {
                attendanceRequired.value = false
                attendanceReview.value = false
                Toast.makeText(context, "Attendance recorded.", Toast.LENGTH_SHORT).show()
            }
        )
    } else {
        val rid = session.value?.riderId ?: ""
        val name = session.value?.riderName ?: "Rider"
        val token = session.value?.token ?: ""
        MainDashboard(
            riderId = rid,
            riderName = name,
            token = token,
            onLogout = {
                appScope.launch {
                    performLocalLogout(
                        context,
                        session,
                        loggedIn,
                        attendanceChecked,
                        attendanceRequired,
                        attendanceOnDuty,
                        attendanceReview,
                        postLogoutMessage,
                        "Logged out."
                    )
                }
            }
        )
    }
}
