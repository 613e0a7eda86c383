/*
 * Hosts the rider app's whole UI in one activity and picks, from a set of remembered flags, which
 * top-level screen the rider sees. AppRoot first holds on a stored crash report and then on mock
 * location. Past those it restores a saved session and shows, in priority order, a welcome screen,
 * the login form, an attendance gate or the dashboard. Effects keyed on login, session and duty
 * state drive the tracking service, a one-off location ping and a 5 s session heartbeat, and
 * performLocalLogout resets every flag together. attemptLogin and the form composables send the
 * login request and route its answer to success, a force-login prompt or an error banner.
 */
package com.example.riderone

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.riderone.api.AppUpdatePrompt
import com.example.riderone.api.AppUpdateService
import com.example.riderone.api.RiderApiService
import com.example.riderone.api.RiderLoginRequest
import com.example.riderone.api.RiderLoginResponse
import com.example.riderone.device.DeviceStateAlertDialog
import com.example.riderone.device.DeviceStateGuard
import com.example.riderone.location.TravelTrackingService
import com.example.riderone.ui.AttendanceScreen
import com.example.riderone.ui.theme.RiderOneTheme
import com.example.riderone.update.InAppUpdateDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Builds the same theme, surface and Box nesting as
 * ComposableSingletonsMainActivityKt.themedContent, written inline in onCreate.
 */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge lets content draw behind the system bars, which is why the login form adds
        // navigationBarsPadding itself.
        enableEdgeToEdge()

        setContent {
            RiderOneTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = C_BG_TOP) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // ── Main app content ───────────────────────────────
                        AppRoot()

                        // ── Device-state alert, drawn above the main content ──
                        DeviceStateAlertDialog()
                    }
                }
            }
        }
    }
}

// Root composable: runs the startup checks (crash report, app update, mock location, session restore,
// attendance, tracking and session heartbeat) and picks which top-level screen to show.
@Composable
fun AppRoot() {
    val context = LocalContext.current
    // Show the last uncaught crash on next launch so issues are visible instead of silently closing.
    var crashMessage = remember { mutableStateOf<String?>(RiderOneApplication.getLastCrash(context)) }
    // While a crash message is held, only this dialog is composed. The return below skips every
    // effect and screen after it, so the update check, mock-location checks and session restore do
    // not start until Continue clears the message.
    if (crashMessage.value != null) {
        // The empty dismiss handler leaves the dialog open on back presses and outside taps.
        // usePlatformDefaultWidth = false lets the 16 dp outer padding set its width instead of
        // the platform dialog width.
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
                        // Copy leaves the dialog open and puts the full crash text on the
                        // clipboard under the label "Crash".
                        TextButton(onClick = {
                            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
                            cm.setPrimaryClip(android.content.ClipData.newPlainText("Crash", msg))
                        }) { Text("Copy") }
                        TextButton(onClick = {
                            // The stored crash is dropped too, so it is shown on the next launch only.
                            RiderOneApplication.clearLastCrash(context)
                            crashMessage.value = null
                        }) { Text("Continue") }
                    }
                }
            }
        }
        return
    }

    // App update gate from backend: if a required APK exists, show an in-app update dialog
    // on every open until the update is installed.
    var appUpdatePrompt = remember { mutableStateOf<AppUpdatePrompt?>(null) }
    // Keyed on Unit, so it runs once each time AppRoot reaches this point in composition. A null
    // config, or one that needs no update, leaves the prompt unset.
    LaunchedEffect(Unit) {
        val update = withContext(Dispatchers.IO) { fetchAppUpdateConfig(context) }
        if (update != null) {
            val installedCode = AppUpdateService.installedVersionCode(context)
            // Missing codes count as 0, and a minimum of 0 turns the minimum check off. With
            // installed 12: latest 14 needs an update; latest 12 with minimum 13 needs one; latest
            // and minimum both missing never do.
            val latestCode = update.latestVersionCode ?: 0
            val minCode = update.minSupportedVersionCode ?: 0
            val requiresUpdate = installedCode < latestCode || (minCode > 0 && installedCode < minCode)
            val resolvedApkUrl = AppUpdateService.resolveUrl(update.apkUrl).orEmpty()
            // Both conditions are needed, so an update whose APK URL resolves to blank shows
            // nothing.
            if (requiresUpdate && resolvedApkUrl.isNotBlank()) {
                // The backend message is used only when it has non-blank text; otherwise the fixed
                // prompt text is shown.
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

    // Nothing in AppRoot clears appUpdatePrompt, so once set the dialog stays composed for as long
    // as AppRoot is, alongside whichever screen the branches below pick.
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
    // Keyed on the counter, so each bump re-reads the permissions: from the 15 s loop, the
    // provider-change receiver or the block screen's retry. Between bumps, every recomposition
    // reuses the cached answer.
    val hasLocationPermission = remember(mockCheckCounter.intValue) {
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }
    // Mock location counts as on if a mock-location app is enabled, or if location permission is
    // held and the current location itself is reported as mocked. Without permission, the && skips
    // the second check.
    val mockEnabled = remember(mockCheckCounter.intValue) {
        LocationHelper.isMockLocationAppEnabled(context) || (hasLocationPermission && LocationHelper.isLocationActuallyMocked(context))
    }

    // Coroutine scope for work started from callbacks (provider changes, logout).
    val appScope = rememberCoroutineScope()

    // These holders are kept as MutableState objects rather than delegated values.
    // performLocalLogout takes them directly, and the lifecycle observer reads them, so the
    // observer sees the value at event time rather than the one from when it was created.
    var session = remember { mutableStateOf<RiderSession?>(null) }
    var loggedIn = remember { mutableStateOf(false) }
    // The welcome screen closes only after it has run its minimum time and attendance has been
    // checked; see the effect that clears it.
    val showWelcome = remember { mutableStateOf(false) }
    var welcomeMinElapsed = remember { mutableStateOf(false) }
    // False until the stored-session load finishes. It holds the spinner branch and keeps
    // DeviceStateGuard from being synced as logged out before a saved session is restored.
    var sessionReady = remember { mutableStateOf(false) }

    // Re-syncs the device guard on every login or logout, once the session load is done.
    LaunchedEffect(loggedIn.value, sessionReady.value) { if (!sessionReady.value) return@LaunchedEffect; DeviceStateGuard.sync(context, loggedIn.value) }

    var attendanceChecked = remember { mutableStateOf(false) }
    var attendanceRequired = remember { mutableStateOf(false) }
    var attendanceOnDuty = remember { mutableStateOf(false) }
    var attendanceReview = remember { mutableStateOf(false) }
    val postLogoutMessage = remember { mutableStateOf<String?>(null) }
    // Starts empty and is only ever written as an ISO yyyy-MM-dd string from LocalDate.now().
    var lastAttendanceCheckDate = remember { mutableStateOf("") }

    val lifecycleOwner = LocalLifecycleOwner.current
    // When the app comes back to the foreground on a new day, send the rider back through attendance.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // The guard is re-synced on every resume, whether or not the day changed.
                DeviceStateGuard.sync(context, loggedIn.value)
                val today = LocalDate.now().toString()
                // The check date is only written after a successful attendance check or punch-in.
                // An empty date means no check has succeeded yet, so resume leaves the gate alone.
                // Dates compare as ISO strings in the device's local zone.
                if (loggedIn.value && attendanceChecked.value &&
                    lastAttendanceCheckDate.value.isNotEmpty() && lastAttendanceCheckDate.value != today
                ) {
                    // Only the required flag is raised. attendanceChecked stays true and the
                    // attendance-check effect is not re-keyed, so the rider goes straight to
                    // AttendanceScreen without a new server check.
                    attendanceRequired.value = true
                }
            }
        }
        // The observer is added when this effect starts and removed on dispose, including when a
        // different lifecycle owner re-keys the effect.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Re-run the mock-location check when the location providers change.
    DisposableEffect(Unit) {
        // Each providers-changed broadcast bumps the counter, which re-runs the permission and
        // mock-location checks keyed on it.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context?, intent: Intent?) {
                appScope.launch { mockCheckCounter.intValue = mockCheckCounter.intValue + 1 }
            }
        }
        // RECEIVER_NOT_EXPORTED still lets the system deliver its providers-changed broadcast,
        // while other apps cannot send to this receiver.
        ContextCompat.registerReceiver(
            context,
            receiver,
            IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // unregisterReceiver throws if the receiver is not registered, so the call is wrapped to
        // keep dispose from failing.
        onDispose { runCatching { context.unregisterReceiver(receiver) } }
    }

    // Ask for notification permission once on start (Android 13+).
    LaunchedEffect(Unit) {
        val perm = Manifest.permission.POST_NOTIFICATIONS
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // request; a denied prompt is not asked again by this effect.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) { notifLauncher.launch(perm) }
    }

    // Re-check mock location every 15 seconds while app is open.
    LaunchedEffect(Unit) {
        // The loop ends only when the effect is cancelled, which happens when AppRoot leaves
        // composition.
        while (true) {
            delay(15_000L)
            mockCheckCounter.intValue = mockCheckCounter.intValue + 1
        }
    }

    // Evaluated on every recomposition, unlike the mock check, which is cached until the counter
    // changes.
    val emulator = LocationHelper.isEmulator()
    // Emulators mock location: skip the mock block on emulators.
    if (!emulator && mockEnabled) {
        // The retry callback bumps the counter at once instead of waiting up to 15 s for the next
        // scheduled check.
        MockLocationBlockScreen(
            {
                // Re-check right away.
                mockCheckCounter.intValue++
            }
        )
        return
    }

    LaunchedEffect(Unit) {
        // A null result means no saved session; once sessionReady is set, the login screen
        // follows.
        val stored = loadSession(context)
        if (stored != null) {
            session.value = stored
            loggedIn.value = true
            // A restored session starts with attendance unchecked and the welcome screen raised,
            // so the rider waits on the welcome screen until the check below has an answer.
            attendanceChecked.value = false
            showWelcome.value = true
            welcomeMinElapsed.value = false
            // sessionReady is set only after this pause, so a restored session shows the spinner
            // for about 300 ms before the welcome screen.
            delay(300L)
        }
        // Set whether or not a session was found, and after the restored flags, so the first
        // screen chosen already sees them.
        sessionReady.value = true
    }

    // Leave the welcome screen once its minimum time has passed and attendance is known.
    LaunchedEffect(showWelcome.value, welcomeMinElapsed.value, attendanceChecked.value) {
        // All three must hold. If the 2.4 s welcome timer ends while attendance is still loading,
        // the welcome screen stays until the check's finally block marks it checked.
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
            // The gate is needed unless the rider is on leave or on a week off. Otherwise it is
            // needed when the check failed, no punch-in is recorded, or a face review is pending.
            // Example: success with a punch-in and no review gives false; no punch-in while
            // isOnLeave also gives false.
            attendanceRequired.value =
                !att.isOnLeave && !att.isOnWeekOff && (!att.success || !att.hasPunchIn || att.faceReviewRequired)
            // The date is stamped only after a successful fetch, which arms the new-day check in
            // the resume observer.
            lastAttendanceCheckDate.value = LocalDate.now().toString()
        } catch (t: Exception) {
            // Any failure shows the gate and marks the rider off duty, which also makes the
            // tracking effect stop the service.
            attendanceRequired.value = true
            attendanceOnDuty.value = false
            attendanceReview.value = false
        } finally {
            // Set on every path, so the spinner branch and the welcome screen's wait both end.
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
        // Reads the session once at start. The keys restart the effect whenever login, attendance,
        // duty state, rider id or session id change.
        val s = session.value
        if (loggedIn.value && s != null) {
            // A session id of 0 or less leaves the service as it is: it is neither configured,
            // started nor stopped.
            if (s.sessionId <= 0) return@LaunchedEffect
            // The service gets the current ids on every run before it is started or stopped. A
            // failure here does not prevent the start or stop below.
            runCatching { TravelTrackingService.configureTrackingSession(context, s.riderId, s.sessionId, s.token) }
            val hasPermission =
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            // Start needs all three conditions; anything less stops the service. Permission is
            // read when the effect runs and is not one of its keys, so a later grant only counts
            // at the next key change.
            if (attendanceChecked.value && attendanceOnDuty.value && hasPermission) {
                runCatching { TravelTrackingService.start(context) }
            } else {
                runCatching { TravelTrackingService.stop(context) }
            }
            return@LaunchedEffect
        }
        // Reached when logged out or with no session. The service is stopped and its stored
        // tracking session cleared, and a failure in either step is swallowed on its own.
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
        // Runs once per key change, so it sends at most one ping per login, duty change or session
        // change rather than a periodic one.
        if (!loggedIn.value || !attendanceOnDuty.value) return@LaunchedEffect
        val s = session.value ?: return@LaunchedEffect
        if (s.sessionId <= 0) return@LaunchedEffect
        val hasFine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val hasCoarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        // Either fine or coarse permission is enough; without both the ping is skipped.
        if (!hasFine && !hasCoarse) return@LaunchedEffect
        // No last known location, or an error while getting it, skips the ping.
        val loc = runCatching {
            withContext(Dispatchers.IO) { LocationHelper.getLastLocation(context) }
        }.getOrNull() ?: return@LaunchedEffect
        // A location flagged as mocked is never sent.
        if (LocationHelper.isMockLocation(loc)) return@LaunchedEffect
        // Ignore ping failures; attendance gating and login have separate paths.
        runCatching {
            // Version info is read on the calling thread; only the ping itself moves to the IO
            // dispatcher.
            val appInfo = LocationHelper.getAppVersionInfo(context, "riderone")
            withContext(Dispatchers.IO) {
                sendLocationPing(
                    session = s,
                    loc = loc,
                    context = context,
                    appVer = appInfo
                )
            }
        }
    }

    // Session heartbeat every 5s while logged in; logs out locally once the server ends the session.
    LaunchedEffect(loggedIn.value, session.value?.riderId, session.value?.token) {
        if (!loggedIn.value) return@LaunchedEffect
        val rid = session.value?.riderId ?: return@LaunchedEffect
        val token = session.value?.token ?: return@LaunchedEffect
        // A blank token skips the heartbeat entirely, so this loop never ends such a session.
        if (token.isBlank()) return@LaunchedEffect
        while (true) {
            // The session counts as active only when the reply has both success and active set.
            // Example: success true with active false logs out, and an HTTP 401 logs out. An HTTP
            // 500 or a network error keeps the session and tries again.
            val hasActiveSession = try {
                val response = withContext(Dispatchers.IO) { sendSessionHeartbeat(rid, token, context) }
                response.success && response.active
            } catch (e: HttpException) {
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
                // performLocalLogout flips loggedIn, which would cancel this effect at the next
                // recomposition anyway; the return stops the loop at once.
                return@LaunchedEffect
            }
            // The pause starts after each reply, so the interval is 5 s plus the request time.
            delay(5_000L)
        }
    }

    // Branch order sets priority: loading, welcome, login, the attendance spinner, the attendance
    // gate, then the dashboard. A restored session reaches the dashboard only after welcome has
    // finished and attendance has been checked and found not required.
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
        // On success, any logout banner is cleared and the session is saved and kept in state. The
        // welcome screen is raised with its timer reset and attendance marked unchecked, so a new
        // login passes through welcome and the attendance check before the dashboard.
        LoginScreen(
            initialErrorMessage = postLogoutMessage.value,
            onInitialErrorConsumed = { postLogoutMessage.value = null },
            onLoginSuccess = { response, rememberMe ->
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
        val rid = session.value?.riderId ?: ""
        val token = session.value?.token ?: ""
        AttendanceScreen(
            riderId = rid,
            token = token,
            reviewPending = attendanceReview.value,
            onPunchInSuccess = {
                attendanceRequired.value = false
                attendanceReview.value = false
                // Punched in: on duty from now (tracking and ping start), and checked for today.
                attendanceOnDuty.value = true
                lastAttendanceCheckDate.value = LocalDate.now().toString()
                Toast.makeText(context, "Attendance recorded.", Toast.LENGTH_SHORT).show()
            }
        )
    } else {
        // "Rider" is shown when the session has no rider name.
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

/**
 * Ends the session on this device. The tracking service is stopped and its session cleared, the
 * stored session is removed and the device guard re-synced. Then every flag AppRoot branches on is
 * reset, which sends the UI back to the login screen. The message reaches LoginScreen as its
 * initial error and is cleared when that screen consumes it; null shows no banner.
 */
internal fun performLocalLogout(
    context: Context,
    sessionState: MutableState<RiderSession?>,
    isLoggedInState: MutableState<Boolean>,
    attendanceCheckedState: MutableState<Boolean>,
    attendanceRequiredState: MutableState<Boolean>,
    attendanceOnDutyState: MutableState<Boolean>,
    attendanceReviewPendingState: MutableState<Boolean>,
    postLogoutMessageState: MutableState<String?>,
    message: String? = null
) {
    // Tracking is stopped before the stored session is cleared. Each service call is wrapped so
    // that a failure does not halt the rest of the logout.
    runCatching { TravelTrackingService.stop(context) }
    runCatching { TravelTrackingService.clearTrackingSession(context) }
    clearSession(context)
    DeviceStateGuard.sync(context = context, clearLatestLocation = false)
    sessionState.value = null
    isLoggedInState.value = false
    attendanceCheckedState.value = false
    attendanceRequiredState.value = false
    attendanceOnDutyState.value = false
    attendanceReviewPendingState.value = false
    postLogoutMessageState.value = message
}

// ------------------------------Login request helper------------------------------
// ---- Switch between mobile real API and demo mode ----
// Controlled by BuildConfig.MOBILE_REAL_MODE.
// When false, login is refused with a demo-mode message and the backend is not called.
private fun isMobileRealMode(): Boolean = BuildConfig.MOBILE_REAL_MODE

/**
 * Checks input and mode before any network call. A blank rider id or password fails at once, demo
 * mode fails with its own message, and a base URL without an http or https scheme also fails. Only
 * then is the login call made, and any exception it throws is returned as a failure rather than
 * thrown.
 */
suspend fun submitLoginRequest(
    baseUrl: String,
    riderId: String,
    password: String,
    company: String = "",
    gcmId: String = "",
    fetchDashboard: Boolean = true
): Result<RiderLoginResponse> {
    val trimmedRiderId = riderId.trim()
    val trimmedPassword = password.trim()
    if (trimmedRiderId.isBlank() || trimmedPassword.isBlank()) {
        return Result.failure(IllegalArgumentException("Please enter both Rider ID and Password."))
    }

    return if (isMobileRealMode()) {
        val trimmedBaseUrl = baseUrl.trim()
        if (!trimmedBaseUrl.startsWith("http://") && !trimmedBaseUrl.startsWith("https://")) {
            Result.failure(IllegalArgumentException("Invalid Base URL. Use http:// or https:// with the primary service port, such as http://10.0.2.2:3000."))
        } else {
            // The app has one login endpoint, on RiderApiService's base URL; with no Context here the
            // device id is sent as "unknown", as deviceId does when ANDROID_ID is missing.
            runCatching {
                RiderApiService.api.login(
                    RiderLoginRequest(trimmedRiderId, trimmedPassword, "unknown", deviceInfo(), forceLogin = false)
                )
            }
        }
    } else {
        Result.failure(IllegalStateException("Demo mode is active and this area is greyed out. Enable Mobile Real mode to use login and sync."))
    }
}

private fun startLogin(isBusy: MutableState<Boolean>) {
    isBusy.value = true
}

private fun dismissError(errorMessage: MutableState<String?>) {
    errorMessage.value = null
}

// ---- Login ----
private fun handleLoginResponse(
    errorMessage: MutableState<String?>,
    sessionState: MutableState<RiderSession?>,
    context: Context,
    isBusy: MutableState<Boolean>,
    isLoggedIn: MutableState<Boolean>,
    isTracking: MutableState<Boolean>,
    isSyncing: MutableState<Boolean>,
    response: RiderLoginResponse,
    rememberMe: Boolean
) {
    // A session needs a non-blank rider id and token and a session id above 0. A response with
    // session id 0, for example, sets the incomplete-data error and changes nothing else.
    val canStartSession = response.riderId?.takeIf { it.isNotBlank() } != null &&
        response.token?.takeIf { it.isNotBlank() } != null &&
        response.sessionId?.takeIf { it > 0 } != null
    if (!canStartSession) {
        errorMessage.value = "Login failed: incomplete session data. Please try again."
        return
    }

    // The !! assertions rest on the check just above.
    val riderId = response.riderId!!
    val sessionId = response.sessionId!!
    val token = response.token!!
    val session = RiderSession(
        riderId = riderId,
        riderName = response.riderName,
        sessionId = sessionId,
        token = token
    )
    // State is set first. Saving the session and configuring tracking are each wrapped, so a
    // failure in either still lets the flags below switch the UI to logged in.
    sessionState.value = session

    runCatching {
        saveSession(
            context = context,
            riderId = session.riderId,
            riderName = session.riderName,
            sessionId = session.sessionId,
            token = session.token,
            rememberMe = rememberMe
        )
    }
    runCatching {
        TravelTrackingService.configureTrackingSession(
            context = context,
            riderId = session.riderId,
            sessionId = session.sessionId,
            token = session.token
        )
    }

    errorMessage.value = null
    isBusy.value = false
    isLoggedIn.value = true
    isTracking.value = true
    isSyncing.value = false
}

// ---- Reset today ----
private fun confirmResetToday(context: Context, showResetDialog: MutableState<Boolean>, showDayActions: MutableState<Boolean>) {
    runCatching {
        TravelTrackingService.resetToday(context)
    }
    showResetDialog.value = false
    showDayActions.value = false
}

// ---- Logout ----
private fun confirmLogout(
    scope: CoroutineScope,
    sessionState: MutableState<RiderSession?>,
    context: Context,
    isLoggedInState: MutableState<Boolean>,
    attendanceCheckedState: MutableState<Boolean>,
    attendanceRequiredState: MutableState<Boolean>,
    attendanceOnDutyState: MutableState<Boolean>,
    attendanceReviewPendingState: MutableState<Boolean>,
    postLogoutMessageState: MutableState<String?>
) {
    // The session is captured before the coroutine starts
    val session = sessionState.value
    // If there was no session at the time of the call, the launched coroutine does nothing and no
    // logout happens. Otherwise performLocalLogout runs with no message, so the login screen shows
    // no banner.
    scope.launch {
        if (session != null) {
            performLocalLogout(
                context,
                sessionState,
                isLoggedInState,
                attendanceCheckedState,
                attendanceRequiredState,
                attendanceOnDutyState,
                attendanceReviewPendingState,
                postLogoutMessageState
            )
        }
    }
}

// ---- Status text ----
fun formatStatus(dateText: String, timeText: String): String {
    // The date must be ISO yyyy-MM-dd and comes out as weekday, day and month name; text that does
    // not parse is shown as given.
    val dateLabel = runCatching { LocalDate.parse(dateText).format(statusDateFormatter()) }.getOrElse { dateText }
    // The time must be two-digit 24-hour HH:mm: "14:07" becomes "2:07 PM", while "9:05" fails to
    // parse and is shown as "9:05".
    val timeLabel = runCatching { LocalTime.parse(timeText, DateTimeFormatter.ofPattern("HH:mm")).format(statusTimeFormatter()) }.getOrElse { timeText }
    return "Last update at $timeLabel on $dateLabel"
}

/**
 * Locale.ENGLISH keeps weekday, month and AM/PM names in English whatever the device locale.
 */
private fun statusDateFormatter(): DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.ENGLISH)

private fun statusTimeFormatter(): DateTimeFormatter = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)

/**
 * Thin accessors over the holders passed in; attemptLogin reads and writes its state only through
 * them.
 */
private fun getMobile(state: MutableState<String>): String = state.value

private fun getAccessCode(state: MutableState<String>): String = state.value

private fun isSubmitting(state: MutableState<Boolean>): Boolean = state.value

private fun setSubmitting(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getErrorMessage(state: MutableState<String?>): String? = state.value

private fun setErrorMessage(state: MutableState<String?>, value: String?) { state.value = value }

private fun isRememberMe(state: MutableState<Boolean>): Boolean = state.value

private fun setRememberMe(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun isLoading(state: MutableState<Boolean>): Boolean = state.value

private fun setLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isForceLoginPrompt(state: MutableState<Boolean>): Boolean = state.value

private fun setForceLoginPrompt(state: MutableState<Boolean>, value: Boolean) { state.value = value }

fun getSavedMobile(state: MutableState<String>): String = state.value

fun emptyAction() {}

private fun isOtpSent(state: MutableState<Boolean>): Boolean = state.value

private fun setOtpSent(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isSignInEnabled(state: MutableState<Boolean>): Boolean = state.value

private fun setSignInEnabled(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Sends one login request and routes the reply to one of four outcomes. Loading is raised and the
 * error cleared first, and the request is built on the IO dispatcher. Loading is dropped in
 * finally on every path, after onLoginSuccess has already run.
 */
suspend fun attemptLogin(
    onLoginSuccess: (RiderLoginResponse, Boolean) -> Unit,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    context: Context,
    mobile: MutableState<String>,
    accessCode: MutableState<String>,
    rememberMe: MutableState<Boolean>,
    showForceLogin: MutableState<Boolean>,
    forceLogin: Boolean,
    forceLogoutReason: String? = null
) {
    setLoading(isLoading, true)
    setErrorMessage(errorMessage, null)
    try {
        // The request carries the trimmed mobile and access code, device id and info, and app
        // version. It also carries the coordinates of the last known location; with none, lat and
        // lng are sent as null. A blank force-logout reason is sent as null.
        val response = withContext(Dispatchers.IO) {
            val appInfo = LocationHelper.getAppVersionInfo(context, "riderone")
            val loc = LocationHelper.getLastLocation(context)
            RiderApiService.api.login(
                RiderLoginRequest(
                    mobile = getMobile(mobile).trim(),
                    accessCode = getAccessCode(accessCode).trim(),
                    deviceId = deviceId(context),
                    deviceInfo = deviceInfo(),
                    forceLogin = forceLogin,
                    forceLogoutReason = forceLogoutReason?.takeIf { it.isNotBlank() },
                    appVersion = appInfo.versionName,
                    appVersionCode = appInfo.versionCode,
                    appKey = appInfo.appKey,
                    lat = loc?.latitude,
                    lng = loc?.longitude
                )
            )
        }
        when {
            // A success counts only with a non-blank rider id and token and a session id above 0.
            // A missing session id counts as 0, so a success with no session id falls to the next
            // branch.
            response.success && !response.riderId.isNullOrBlank() && !response.token.isNullOrBlank() && (response.sessionId ?: 0) > 0 -> {
                onLoginSuccess(response, isRememberMe(rememberMe))
            }
            response.success -> {
                setErrorMessage(errorMessage, "Login failed: invalid session. Please try again.")
            }
            // Reached only when success is false. The prompt is raised only on a normal attempt: a
            // forced attempt that still gets this code falls to the error branch.
            response.code == "ACTIVE_SESSION_ON_OTHER_DEVICE" && !forceLogin -> {
                setForceLoginPrompt(showForceLogin, true)
            }
            else -> {
                // The server message is shown when present; otherwise a fixed credentials message.
                setErrorMessage(errorMessage, response.message ?: "Login failed. Please check your credentials.")
            }
        }
    } catch (throwable: Exception) {
        // Any exception, network or HTTP, becomes banner text through loginErrorMessage; nothing
        // is rethrown.
        setErrorMessage(errorMessage, loginErrorMessage(throwable))
    } finally {
        setLoading(isLoading, false)
    }
}

private fun DrawScope.drawAccentLines() {
    val lines = listOf(
        Triple(0.48f, 0.62f, 0.08f),
        Triple(0.36f, 0.55f, 0.06f),
        Triple(0.6f, 0.72f, 0.1f),
        Triple(0.28f, 0.46f, 0.05f),
        Triple(0.68f, 0.8f, 0.07f),
        Triple(0.2f, 0.34f, 0.04f)
    )
    lines.forEachIndexed { index, (x1Frac, x2Frac, alpha) ->
        val yFrac = 0.48f + index * 0.09f
        drawLine(
            color = C_ACCENT_A.copy(alpha = alpha),
            start = Offset(size.width * x1Frac, size.height * yFrac),
            end = Offset(size.width * x2Frac, size.height * yFrac),
            strokeWidth = 2.5.dp.toPx(),
            cap = StrokeCap.Round
        )
    }
}

/**
 * Draws a hexagon with corners every 60° starting at −30°, which puts one corner straight up and
 * one straight down, at 95% of half the width. It is filled at 40% of the pulse alpha and outlined
 * at the full pulse alpha, and pulseAlpha is called while drawing, so its value is read at draw
 * time.
 */
private fun DrawScope.drawPulseRing(pulseAlpha: () -> Float) {
    val cx = size.width / 2f
    val cy = size.height / 2f
    val r = size.width / 2f * 0.95f
    val p = Path()
    for (i in 0..5) {
        val a = (i * PI / 3 - PI / 6).toFloat()
        val hx = cx + r * cos(a)
        val hy = cy + r * sin(a)
        if (i == 0) p.moveTo(hx, hy) else p.lineTo(hx, hy)
    }
    p.close()
    drawPath(p, C_ACCENT_A.copy(alpha = pulseAlpha() * 0.4f))
    drawPath(p, C_ACCENT_A.copy(alpha = pulseAlpha()), style = Stroke(width = 1.8.dp.toPx()))
}

/**
 * Draws the same hexagon as the pulse ring but at 90% of half the width, so on a canvas of the
 * same size it sits just inside the ring. It is filled with a gradient from the top-left to the
 * bottom-right corner.
 */
private fun DrawScope.drawGradientHexagon() {
    val cx = size.width / 2f
    val cy = size.height / 2f
    val r = size.width / 2f * 0.9f
    val p = Path()
    for (i in 0..5) {
        val a = (i * PI / 3 - PI / 6).toFloat()
        val hx = cx + r * cos(a)
        val hy = cy + r * sin(a)
        if (i == 0) p.moveTo(hx, hy) else p.lineTo(hx, hy)
    }
    p.close()
    drawPath(
        path = p,
        brush = Brush.linearGradient(
            colors = listOf(C_ACCENT_A, C_ACCENT_B),
            start = Offset(0f, 0f),
            end = Offset(size.width, size.height)
        )
    )
}

/**
 * Body of the login sheet: drag handle, header, phone and access-code fields,
 * error banner, keep-signed-in checkbox, sign-in button and footer.
 */
@Composable
private fun LoginFormContent(
    focusManager: FocusManager,
    scope: CoroutineScope,
    context: Context,
    onSignIn: (RiderLoginResponse, Boolean) -> Unit,
    phoneState: MutableState<String>,
    errorState: MutableState<String?>,
    codeState: MutableState<String>,
    passwordVisibleState: MutableState<Boolean>,
    loadingState: MutableState<Boolean>,
    keepSignedInState: MutableState<Boolean>,
    showForceDialogState: MutableState<Boolean>
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 28.dp)
            .padding(top = 20.dp, bottom = 36.dp)
            .navigationBarsPadding()
    ) {
        // Drag handle
        Box(
            Modifier
                .width(44.dp)
                .height(4.dp)
                .clip(CircleShape)
                .background(C_DIVIDER)
                .align(Alignment.CenterHorizontally)
        )
        Spacer(Modifier.height(26.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Welcome Back", color = C_TEXT_PRI, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(3.dp))
                Text("Sign in to your rider account", color = C_TEXT_SEC, fontSize = 14.sp)
            }
            Box(
                Modifier
                    .width(4.dp)
                    .height(44.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Brush.verticalGradient(listOf(C_ACCENT_A, C_ACCENT_B)))
            )
        }
        Spacer(Modifier.height(30.dp))
        // RiderTextField routes both Next and Done to onDone, so either key moves focus to the
        // access-code field.
        RiderTextField(
            phoneState.value,
            { onMobileChanged(phoneState, errorState, it) },
            "Mobile Number",
            Icons.Default.Phone,
            KeyboardType.Phone,
            ImeAction.Next,
            onDone = { moveFocusDown(focusManager) }
        )
        Spacer(Modifier.height(14.dp))
        // The code is masked unless the toggle has made it visible; the keyboard action submits
        // through submitFromKeyboard.
        RiderTextField(
            codeState.value,
            { onAccessCodeChanged(codeState, errorState, it) },
            "Access Code",
            Icons.Default.Lock,
            KeyboardType.NumberPassword,
            ImeAction.Done,
            !passwordVisibleState.value,
            { PasswordVisibilityToggle(passwordVisibleState) },
            {
                submitFromKeyboard(
                    focusManager, scope, phoneState, codeState, loadingState,
                    onSignIn, errorState, context, keepSignedInState, showForceDialogState
                )
            }
        )
        // The banner shows whenever an error is held; the !! below relies on this same check in
        // the same composition.
        if (errorState.value != null) {
            Spacer(Modifier.height(12.dp))
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(C_ERROR.copy(alpha = 0.1f))
                    .padding(horizontal = 14.dp, vertical = 11.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Default.Warning, null, Modifier.size(18.dp), tint = C_ERROR)
                Text(errorState.value!!, Modifier.weight(1f), color = C_ERROR, fontSize = 13.sp)
            }
        }
        Spacer(Modifier.height(10.dp))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Checkbox(
                checked = keepSignedInState.value,
                onCheckedChange = { onKeepSignedInChange(keepSignedInState, it) },
                colors = CheckboxDefaults.colors(checkedColor = C_ACCENT_A, uncheckedColor = C_TEXT_SEC)
            )
            Text(
                "Keep me signed in",
                Modifier.clickable { toggleKeepSignedIn(keepSignedInState) },
                color = C_TEXT_SEC,
                fontSize = 14.sp
            )
        }
        Spacer(Modifier.height(22.dp))
        // The button is active only with both fields filled and no request running
        val canSubmit = phoneState.value.isNotBlank() && codeState.value.isNotBlank() && !loadingState.value
        Box(
            Modifier
                .fillMaxWidth()
                .height(56.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(
                    if (canSubmit) Brush.horizontalGradient(listOf(C_ACCENT_A, C_ACCENT_B))
                    else Brush.horizontalGradient(listOf(Color(0xFFD8DCF0), Color(0xFFD8DCF0)))
                )
                .clickable(enabled = canSubmit) {
                    // The button path goes through submitSignIn and loginAttemptJob. The only
                    // guard is clickable, which is disabled unless canSubmit holds.
                    submitSignIn(
                        scope, onSignIn, loadingState, errorState, context,
                        phoneState, codeState, keepSignedInState, showForceDialogState
                    )
                },
            contentAlignment = Alignment.Center
        ) {
            if (loadingState.value) {
                CircularProgressIndicator(Modifier.size(26.dp), color = Color.White, strokeWidth = 2.5.dp)
            } else {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "SIGN IN",
                        color = if (canSubmit) Color.White else C_TEXT_SEC,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.ExtraBold,
                        letterSpacing = 3.sp
                    )
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowForward,
                        null,
                        Modifier.size(18.dp),
                        tint = if (canSubmit) Color.White else C_TEXT_SEC
                    )
                }
            }
        }
        Spacer(Modifier.height(30.dp))
        HorizontalDivider(color = C_DIVIDER)
        Spacer(Modifier.height(16.dp))
        Text(
            "v1.0  \u00b7  Rider One  \u00b7  Northwind Health",
            Modifier.fillMaxWidth(),
            color = C_TEXT_SEC.copy(alpha = 0.5f),
            fontSize = 11.sp,
            textAlign = TextAlign.Center
        )
    }
}

// Keyboard Done: the same guard as the button, then the retry job.
private fun submitFromKeyboard(
    focusManager: FocusManager, scope: CoroutineScope, phoneState: MutableState<String>, codeState: MutableState<String>,
    loadingState: MutableState<Boolean>, onSignIn: (RiderLoginResponse, Boolean) -> Unit, errorState: MutableState<String?>,
    context: Context, keepSignedInState: MutableState<Boolean>, showForceDialogState: MutableState<Boolean>
) {
    // Focus is cleared first, so the keyboard closes even when the guard below rejects the submit.
    focusManager.clearFocus()
    if (phoneState.value.isBlank() || codeState.value.isBlank() || loadingState.value) return
    scope.launch { loginAttemptRetryJob(onSignIn, loadingState, errorState, context, phoneState, codeState, keepSignedInState, showForceDialogState) }
}

private fun submitSignIn(
    scope: CoroutineScope, onSignIn: (RiderLoginResponse, Boolean) -> Unit, loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>, context: Context, phoneState: MutableState<String>, codeState: MutableState<String>,
    keepSignedInState: MutableState<Boolean>, showForceDialogState: MutableState<Boolean>
) {
    // Has no field or loading guard of its own; it relies on the button's clickable being
    // disabled.
    scope.launch { loginAttemptJob(onSignIn, loadingState, errorState, context, phoneState, codeState, keepSignedInState, showForceDialogState) }
}

// ═══════════════════════════════════════════════════════════
//  LOGIN SCREEN
// ═══════════════════════════════════════════════════════════

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MasterCodeDropdown(
    expandedState: MutableState<Boolean>,
    selectedCodeState: MutableState<String>,
    masterCodes: List<String>
) {
    // A click on the box opens the menu. The field's empty onValueChange drops typed text, so the
    // value changes only when a menu item is picked.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { expandedState.value = true }
    ) {
        RiderTextField(
            value = selectedCodeState.value,
            onValueChange = { },
            label = "Master Code",
            icon = Icons.Default.AccountCircle,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedState.value) }
        )

        DropdownMenu(
            expanded = expandedState.value,
            onDismissRequest = { expandedState.value = false },
            shape = RoundedCornerShape(16.dp)
        ) {
            // An empty code list opens an empty menu.
            for (code in masterCodes) {
                DropdownMenuItem(
                    text = { Text(code, color = C_TEXT_PRI, fontSize = 14.sp) },
                    onClick = {
                        selectedCodeState.value = code
                        expandedState.value = false
                    }
                )
            }
        }
    }
}

@Composable
fun ConfirmationDialog(
    showConfirmDialog: MutableState<Boolean>,
    vehicleNumber: String,
    selectedCode: String,
    isAuthorizing: MutableState<Boolean>,
    context: Context,
    errorMessage: MutableState<String>,
    isLoading: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    rememberMe: MutableState<Boolean>
) {
    // Outside taps and back close the dialog only while no authorisation is running. Confirm
    // closes the dialog first and then starts loginRequest.
    AlertDialog(
        onDismissRequest = { if (!isAuthorizing.value) showConfirmDialog.value = false },
        shape = RoundedCornerShape(22.dp),
        title = { loginDialogHeader() },
        text = {
            loginDialogSummary(
                vehicleNumber = vehicleNumber,
                selectedCode = selectedCode
            )
        },
        confirmButton = {
            DialogButton(
                text = "Confirm",
                enabled = true,
                onClick = {
                    showConfirmDialog.value = false
                    loginRequest(
                        selectedCode = selectedCode,
                        vehicleNumber = vehicleNumber,
                        isAuthorizing = isAuthorizing,
                        showConfirmDialog = showConfirmDialog,
                        context = context,
                        rememberMe = rememberMe,
                        errorMessage = errorMessage,
                        isLoading = isLoading,
                        coroutineScope = coroutineScope
                    )
                },
                modifier = Modifier.fillMaxWidth()
            )
        },
        dismissButton = {
            DialogButton(
                text = "Cancel",
                enabled = true,
                onClick = {
                    showConfirmDialog.value = false
                },
                modifier = Modifier.fillMaxWidth()
            )
        }
    )
}

/**
 * Launches the master-code login and hands the result to handleLoginRequestResult. A failed Result
 * is rethrown there and caught below, so its message lands in errorMessage with loading cleared.
 * For example, a blank vehicle number gives "Please enter both Rider ID and Password.".
 */
internal fun loginRequest(
    selectedCode: String,
    vehicleNumber: String,
    isAuthorizing: MutableState<Boolean>,
    showConfirmDialog: MutableState<Boolean>,
    context: Context,
    rememberMe: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    isLoading: MutableState<Boolean>,
    coroutineScope: CoroutineScope
) {
    coroutineScope.launch {
        try {
            val result = doLoginRequest(
                selectedCode = selectedCode,
                vehicleNumber = vehicleNumber,
                isAuthorizing = isAuthorizing,
                showConfirmDialog = showConfirmDialog,
                context = context,
                rememberMe = rememberMe
            )
            handleLoginRequestResult(
                result = result,
                errorMessage = errorMessage,
                isLoading = isLoading,
                context = context,
                onGoDashboard = { }
            )
        } catch (error: Exception) {
            setLoginError(
                color = android.graphics.Color.RED,
                errorMessage = errorMessage,
                isLoading = isLoading,
                message = error.message ?: "Unknown error",
                context = context
            )
        }
    }
}

// Nothing calls the master-code dialog. No endpoint takes a master code, so the request goes
// through submitLoginRequest (vehicle number, code).
@Composable
private fun loginDialogHeader() = Text("Confirm", color = C_TEXT_PRI, fontSize = 18.sp)

@Composable
private fun loginDialogSummary(vehicleNumber: String, selectedCode: String) =
    Text("$selectedCode  \u00b7  $vehicleNumber", color = C_TEXT_SEC, fontSize = 14.sp)

@Composable
private fun DialogButton(text: String, enabled: Boolean, onClick: () -> Unit, modifier: Modifier) =
    Button(onClick = onClick, modifier = modifier, enabled = enabled) { Text(text) }

private suspend fun doLoginRequest(
    selectedCode: String, vehicleNumber: String, isAuthorizing: MutableState<Boolean>,
    showConfirmDialog: MutableState<Boolean>, context: Context, rememberMe: MutableState<Boolean>
): Result<RiderLoginResponse> = submitLoginRequest(BuildConfig.API_BASE_URL, vehicleNumber, selectedCode)

private fun handleLoginRequestResult(
    result: Result<RiderLoginResponse>, errorMessage: MutableState<String>, isLoading: MutableState<Boolean>,
    context: Context, onGoDashboard: () -> Unit
) {
    // getOrThrow turns a failed Result into an exception for the caller's catch. A reply with
    // success false puts its message, or empty text, into errorMessage.
    val response = result.getOrThrow()
    isLoading.value = false
    if (response.success) onGoDashboard() else errorMessage.value = response.message.orEmpty()
}

private fun setLoginError(color: Int, errorMessage: MutableState<String>, isLoading: MutableState<Boolean>, message: String, context: Context) {
    errorMessage.value = message
    isLoading.value = false
}

/**
 * Shared outlined field: Next and Done both call onDone, the field stays on one line, and
 * isPassword swaps in a masking transformation.
 */
@Composable
private fun RiderTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    icon: ImageVector,
    keyboardType: KeyboardType = KeyboardType.Text,
    imeAction: ImeAction = ImeAction.Next,
    isPassword: Boolean = false,
    trailingIcon: @Composable (() -> Unit)? = null,
    onDone: () -> Unit = {}
) {
    OutlinedTextField(
        value           = value, onValueChange = onValueChange,
        label           = { Text(label, fontSize = 14.sp) },
        modifier        = Modifier.fillMaxWidth(),
        leadingIcon     = { Icon(icon, null, Modifier.size(20.dp), tint = C_ACCENT_A.copy(0.85f)) },
        trailingIcon    = trailingIcon,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
        keyboardActions = KeyboardActions(onDone = { onDone() }, onNext = { onDone() }),
        singleLine      = true,
        shape           = RoundedCornerShape(14.dp),
        colors          = OutlinedTextFieldDefaults.colors(
            focusedTextColor          = C_TEXT_PRI,
            unfocusedTextColor        = C_TEXT_PRI,
            focusedContainerColor     = C_INPUT,
            unfocusedContainerColor   = C_INPUT,
            cursorColor               = C_ACCENT_A,
            focusedBorderColor        = C_ACCENT_A,
            unfocusedBorderColor      = C_INPUT_BORD,
            focusedLabelColor         = C_ACCENT_A,
            unfocusedLabelColor       = C_TEXT_SEC,
            focusedPlaceholderColor   = C_TEXT_SEC,
            unfocusedPlaceholderColor = C_TEXT_SEC
        )
    )
}

// ─────────────────────────────────────────────────────────────────────────────
//  WELCOME / LOADING SCREEN
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun WelcomeScreen(name: String?, onDone: () -> Unit) {
    val appeared = remember { mutableStateOf(false) }

    // appeared flips after the first composition, animating alpha from 0 to 1 over 500 ms and
    // scale from 0.82 to 1 over 600 ms, and onDone fires 2.4 s later. If the screen leaves
    // composition first, the effect is cancelled and onDone never runs, so AppRoot's
    // welcomeMinElapsed stays false.
    LaunchedEffect(Unit) {
        appeared.value = true
        delay(2400L)
        onDone()
    }

    val alpha by animateFloatAsState(
        targetValue = if (appeared.value) 1f else 0f,
        animationSpec = tween(500),
        label = "wAlpha"
    )
    val scale by animateFloatAsState(
        targetValue = if (appeared.value) 1f else 0.82f,
        animationSpec = tween(600, easing = FastOutSlowInEasing),
        label = "wScale"
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(C_BG_TOP, C_BG_BOT))),
        contentAlignment = Alignment.Center
    ) {
        // graphicsLayer applies the animated scale and alpha at draw time without changing layout.
        Column(
            modifier = Modifier
                .graphicsLayer(
                    scaleX = scale,
                    scaleY = scale,
                    alpha = alpha
                )
                .padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Success ring
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .clip(CircleShape)
                    .background(C_SUCCESS.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(44.dp),
                    tint = C_SUCCESS
                )
            }

            Spacer(Modifier.height(22.dp))

            // Only the text before the first space is used. A name with a leading space yields an
            // empty first word, so the headline ends with a line break followed only by "!".
            val headline = if (!name.isNullOrBlank()) {
                "Ready to ride,\n${name.split(" ").first()}!"
            } else {
                "You're in!"
            }
            Text(
                text       = headline,
                color      = C_TEXT_PRI,
                fontSize   = 26.sp,
                fontWeight = FontWeight.Bold,
                textAlign  = TextAlign.Center,
                lineHeight = 34.sp
            )
            Spacer(Modifier.height(10.dp))
            Text(text = "Loading your dashboard…", color = C_TEXT_SEC, fontSize = 14.sp)
            Spacer(Modifier.height(30.dp))
            CircularProgressIndicator(
                modifier    = Modifier.size(30.dp),
                color       = C_ACCENT_A,
                strokeWidth = 3.dp
            )
        }
    }
}
