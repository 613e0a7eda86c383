/*
 * Persists the rider session in an encrypted preferences file, falling back to the plain file of
 * the same name, and draws the two-step phone OTP login. LoginScreen keeps its form in remembered
 * MutableStates. sendOtp moves the form to the code step, and verifyOtp saves the token, fetches
 * the rider with getMe and passes the response to onLoginSuccess. saveSession turns such a
 * response into a stored RiderSession, which loadSession reads back. registerLifecycleObserver and
 * registerMockLocationWatcher return DisposableEffectResults, so each belongs inside a
 * DisposableEffect. Colour tokens, the mock-location block screen, a crash report card and a
 * device-switch reason panel make up the rest.
 */
package com.example.riderone

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.DevicesOther
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.List
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.example.riderone.api.AppUpdatePrompt
import com.example.riderone.api.RiderLoginResponse
import com.example.riderone.device.DeviceStateGuard
import com.example.riderone.location.TravelTrackingService
import com.example.riderone.ui.RiderOneDashboardScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.time.LocalDate
import javax.net.ssl.SSLException

/**
 * Maps a login failure to a message for the rider. The when tests types in order, so an exception
 * matches the first listed type it belongs to. A ConnectException, or any other type not listed,
 * falls to the last branch, which shows localizedMessage, or "unexpected error" when that is null.
 */
internal fun loginErrorMessage(t: Throwable): String = when (t) {
    is UnknownHostException -> "Cannot reach server. Check your internet or DNS."
    is SocketTimeoutException -> "Server timeout. Please try again."
    is SSLException -> "Secure connection failed (SSL). Check device date/time and network."
    is HttpException -> {
        // The status code picks the wording, with 500 and 599 both inclusive. For example, 503
        // gives "Server error (503). Please try again shortly.", while 401 or 404 fall to the else
        // branch and ask the rider to check their credentials.
        val code = t.code()
        when (code) {
            in 500..599 -> "Server error ($code). Please try again shortly."
            else -> "Request failed ($code). Please verify your credentials and try again."
        }
    }
    else -> "Login failed: ${t.localizedMessage ?: "unexpected error"}"
}

/**
 * All auth entries share one preferences file name, used both for the encrypted store and for the
 * plain fallback. Renaming the file or any key makes previously saved sessions invisible to
 * loadSession.
 */
private const val AUTH_PREFS = "rider_auth_prefs"
private const val KEY_REMEMBER = "remember_me"
private const val KEY_RIDER_ID = "rider_id"
private const val KEY_RIDER_NAME = "rider_name"
private const val KEY_SESSION_ID = "session_id"
private const val KEY_TOKEN = "token"

/**
 * Login palette. C_BG_BOT pairs with C_BG_TOP, declared further down, in the login screen's
 * vertical background gradient, and C_CARD fills the login card, the reason dialog and LoginCard.
 */
internal val C_BG_BOT = Color(0xFFF4F6FF)
private val C_CARD = Color(0xFFFFFFFF)
internal val C_INPUT = Color(0xFFF3F4FB)
internal val C_INPUT_BORD = Color(0xFFDDE2F0)
internal val C_ACCENT_A = Color(0xFFFF6B2C)
internal val C_ACCENT_B = Color(0xFFFFB347)
internal val C_TEXT_PRI = Color(0xFF1A1F35)
internal val C_SUCCESS = Color(0xFF2ECC71)
internal val C_DIVIDER = Color(0xFFECEFF8)

/**
 * Opens the auth store, building the master key and the encrypted store again on every call rather
 * than caching them. If building either one throws, the caller silently gets the plain
 * MODE_PRIVATE file of the same name, so callers cannot tell which kind of store they hold.
 */
internal fun getPrefs(context: Context): SharedPreferences {
    return try {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        // AES256_SIV encrypts key names deterministically, so the same key name always maps to the
        // same stored entry and lookups by name work. Values use AES256_GCM.
        EncryptedSharedPreferences.create(
            context,
            AUTH_PREFS,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    } catch (_: Exception) {
        // Fall back to plain preferences when the encrypted store can't be opened.
        context.getSharedPreferences(AUTH_PREFS, Context.MODE_PRIVATE)
    }
}

/**
 * Wipes the auth file through both handles. Each clear runs in its own runCatching, so a failure
 * opening or editing the encrypted store still lets the plain clear run, and no exception ever
 * escapes to the caller. When getPrefs has already fallen back, both clears reach the same plain
 * file.
 */
private fun clearAuthPrefsSafely(context: Context) {
    runCatching {
        getPrefs(context).edit {
            clear()
        }
    }
    // Also clear the plain fallback file.
    runCatching {
        context.getSharedPreferences(AUTH_PREFS, Context.MODE_PRIVATE).edit {
            clear()
        }
    }
}

/**
 * Writes all five entries in one edit block, which the KTX edit helper applies with apply() by
 * default. A null rider name is stored as an empty string, so loadSession later returns "" rather
 * than null for it. rememberMe false still writes the id and token; only loadSession consults that
 * flag.
 */
internal fun saveSession(context: Context, riderId: String, riderName: String?, sessionId: Int, token: String, rememberMe: Boolean) {
    try {
        getPrefs(context).edit {
            putBoolean(KEY_REMEMBER, rememberMe)
            putString(KEY_RIDER_ID, riderId)
            putString(KEY_RIDER_NAME, riderName ?: "")
            putInt(KEY_SESSION_ID, sessionId)
            putString(KEY_TOKEN, token)
        }
    } catch (_: Exception) {
        // Any exception while opening or writing the encrypted store lands here. Both stores are
        // cleared first, then the same five values are written to the plain file, so the sign-in
        // is still recorded.
        clearAuthPrefsSafely(context)
        context.getSharedPreferences(AUTH_PREFS, Context.MODE_PRIVATE).edit {
            putBoolean(KEY_REMEMBER, rememberMe)
            putString(KEY_RIDER_ID, riderId)
            putString(KEY_RIDER_NAME, riderName ?: "")
            putInt(KEY_SESSION_ID, sessionId)
            putString(KEY_TOKEN, token)
        }
    }
}

// AppRoot's form: the session from a login response (a missing id, session id or token throws, so
// the sign-in does not complete), saved as above and returned.
internal fun saveSession(context: Context, response: RiderLoginResponse, rememberMe: Boolean): RiderSession {
    val session = RiderSession(response.riderId!!, response.riderName, response.sessionId!!, response.token!!)
    // Persists through the field-level overload above, including its plain-file fallback, then
    // returns the same RiderSession, so the caller does not have to read it back from storage.
    saveSession(context, session.riderId, session.riderName, session.sessionId, session.token, rememberMe)
    return session
}

/**
 * Restores a saved session only when remember_me was stored as true and the rider id, the token
 * and a positive session id are all present. If any of these is missing, the result is null and
 * storage is left untouched. For example, a stored session id of 0, which getInt also returns when
 * the key is absent, gives null.
 */
internal fun loadSession(context: Context): RiderSession? {
    return try {
        val p = getPrefs(context)
        if (!p.getBoolean(KEY_REMEMBER, false)) return null

        val riderId = p.getString(KEY_RIDER_ID, null) ?: ""
        val token = p.getString(KEY_TOKEN, null) ?: ""
        val sessionId = p.getInt(KEY_SESSION_ID, 0)
        if (riderId.isBlank() || token.isBlank() || sessionId <= 0) return null

        RiderSession(
            riderId,
            p.getString(KEY_RIDER_NAME, null),
            sessionId,
            token
        )
    } catch (_: Exception) {
        // Drop stored auth data that can't be read.
        clearAuthPrefsSafely(context)
        null
    }
}

/**
 * Checks only that a rider id and a token are non-blank. Unlike loadSession, it ignores
 * remember_me and the session id. So after saveSession with rememberMe false, this returns true
 * while loadSession returns null.
 */
fun isRiderUserLoggedIn(context: Context): Boolean {
    return try {
        val prefs = getPrefs(context)
        val riderId = prefs.getString(KEY_RIDER_ID, null) ?: ""
        val token = prefs.getString(KEY_TOKEN, null) ?: ""
        riderId.isNotBlank() && token.isNotBlank()
    } catch (_: Exception) {
        // Treat unreadable auth storage as logged out.
        false
    }
}

/**
 * Logout path: clears both the encrypted and the plain copies and never throws.
 */
internal fun clearSession(context: Context) {
    clearAuthPrefsSafely(context)
}

/**
 * Reads Settings.Secure.ANDROID_ID, and the lint suppression covers that hardware-id read. A null
 * result becomes the literal "unknown", so every device without an id reports the same value.
 */
@SuppressLint("HardwareIds")
internal fun deviceId(context: Context): String =
    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"

/**
 * Builds text of the form "Android <release> <manufacturer> <model>" from Build fields, so no
 * Context is needed.
 */
internal fun deviceInfo(): String =
    "Android ${Build.VERSION.RELEASE} ${Build.MANUFACTURER} ${Build.MODEL}"

// ─── Color tokens ───────────────────────────────────────────────────────────
val C_BG        = Color(0xFFF0F4FF)
/**
 * Public tokens used across screens. C_ERROR and C_CALL_RED hold the same value but are separate
 * constants, so changing one does not change the other.
 */
val C_SURFACE   = Color(0xFFFFFFFF)
val C_BORDER    = Color(0xFFE2EAFF)
val C_TEXT      = Color(0xFF0D1F3C)
val C_TEXT_SEC  = Color(0xFF6B7A9E)
val C_TEXT_HINT = Color(0xFF94A3B8)
val C_ACCENT    = Color(0xFF1A5CFF)

// Theme colours
val C_SUCCESS_DARK = Color(0xFF059669)
val C_SUCCESS_BG   = Color(0xFFECFDF5)
val C_SUCCESS_BDR  = Color(0xFFA7F3D0)
val C_ERROR        = Color(0xFFFF4757)
val C_ERROR_BG     = Color(0xFFFFF1F2)
val C_ERROR_BORDER = Color(0xFFFECACA)
val C_WARN         = Color(0xFFD97706)
val C_WARN_BG      = Color(0xFFFFFBEB)
/**
 * The purple trio is private and, in this file, styles only the robbery entry in EMERGENCY_TYPES
 * below.
 */
private val C_PURPLE     = Color(0xFF7C3AED)
private val C_PURPLE_BG  = Color(0xFFF5F3FF)
private val C_PURPLE_BDR = Color(0xFFDDD6FE)
private val C_ORANGE     = Color(0xFFE65100)
val C_CALL_RED      = Color(0xFFFF4757)

// ─── Shared state ───────────────────────────────────────────────────────────
private var _chatConnected   = false
/**
 * Plain top-level vars, not Compose state. They live as long as the process, are visible to
 * everything in this file, and writing them never triggers recomposition.
 */
private var _emergencyActive = false
private var _emergencyType   = ""

// ─── App screens ────────────────────────────────────────────────────────────
private enum class AppScreen { LOGIN, MAIN, MOCK_LOCATION_BLOCKED }

// ─── Main bottom-nav tabs ────────────────────────────────────────────────────
enum class MainTab(val icon: ImageVector, val active: ImageVector, val label: String) {
    /**
     * Each tab carries its outlined icon as icon, its filled icon as active, and the label text.
     * Declaration order sets each tab's ordinal and the order entries returns.
     */
    HOME (Icons.Outlined.Home,        Icons.Filled.Home,       "Home"),
    JOBS (Icons.Outlined.List,         Icons.Filled.List,       "Jobs"),
    EARN (Icons.Outlined.BarChart,     Icons.Filled.BarChart,   "Earn"),
    SAFE (Icons.Outlined.Shield,       Icons.Filled.Shield,     "Safety"),
    MENU (Icons.Outlined.Menu,         Icons.Filled.Menu,       "Menu"),
}

// ─── Emergency type buttons ──────────────────────────────────────────────────
data class EmergencyType(
    val type: String,
    val label: String,
    val sub: String,
    val icon: ImageVector,
    val color: Color,
    val bg: Color,
    val border: Color
)

/**
 * The type strings act as keys separate from the labels.
 */
val EMERGENCY_TYPES = listOf(
    EmergencyType("sos",           "Emergency SOS",  "Unsafe situation — non-medical", Icons.Default.Warning,       C_ACCENT,   Color(0xFFEFF6FF), Color(0xFFBFD0FF)),
    EmergencyType("medical",       "Medical Alert",  "Medical emergency",              Icons.Default.Add,           C_CALL_RED, C_ERROR_BG,        C_ERROR_BORDER),
    EmergencyType("accident",      "Report Accident","Vehicle accident",               Icons.Default.Settings,      C_ACCENT,   Color(0xFFEFF6FF), Color(0xFFBFD0FF)),
    EmergencyType("robbery",       "Report Robbery", "Safety threat — police dispatch",Icons.Default.Shield,       C_PURPLE,   C_PURPLE_BG,       C_PURPLE_BDR),
    EmergencyType("instant_call",  "Instant Call",   "Direct call — no countdown",     Icons.Default.Phone,        C_SUCCESS_DARK, C_SUCCESS_BG,  C_SUCCESS_BDR),
)

// ─── Mock location block screen ──────────────────────────────────────────────
// Full-screen notice shown while a mock location app is active; the button re-runs the check.
@Composable
internal fun MockLocationBlockScreen(onCheckAgain: () -> Unit) {
    /**
     * The outer Box tints the whole screen with the error colour at 8% alpha, and the icon disc
     * below uses 14%, so the disc stands out against it. This screen only reports the button
     * click; the re-check itself is whatever the caller passes as onCheckAgain.
     */
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(C_ERROR.copy(alpha = 0.08f))
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(28.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .clip(CircleShape)
                    .background(C_ERROR.copy(alpha = 0.14f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Default.Warning,
                    contentDescription = null,
                    modifier = Modifier.size(40.dp),
                    tint = C_ERROR
                )
            }
            Spacer(Modifier.height(24.dp))
            Text(
                "Location manipulation not allowed",
                color = C_ERROR,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(12.dp))
            Text(
                "A mock / fake GPS app appears to be installed and active on this device. To continue:\n\n1. Uninstall any fake GPS or mock location app\n2. Or disable it in App Settings\n\nThen tap Check again.",
                color = C_TEXT_SEC,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(24.dp))
            Button(
                onClick = onCheckAgain,
                modifier = Modifier
                    .height(52.dp)
                    .fillMaxWidth(0.7f),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = C_ERROR)
            ) {
                Text("Check again")
            }
        }
    }
}

/**
 * These small readers and setters just go through MutableState.value. A read made during
 * composition still subscribes the composable to the state, so crashReportCard redraws when
 * setCrashText changes the value.
 */
private fun readCrashText(state: MutableState<String?>): String? {
    return state.value
}

private fun setCrashText(state: MutableState<String?>, value: String?) {
    state.value = value
}

fun unitCallback() {
}

@Composable
fun crashReportCard(context: Context, crashTextState: MutableState<String?>) {
    // Dark card that shows the crash text held in the caller's state. Its button clears both the
    // persisted crash and that state.
    Surface(
        modifier = Modifier
            .fillMaxWidth(0.96f)
            .clip(RoundedCornerShape(16.dp)),
        color = Color(0xFF1A1A2E)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Crash Report (send to developer)",
                color = C_ERROR,
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp
            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = "Screenshot this screen and share with developer:",
                color = Color(0xFFCCCCCC),
                fontSize = 12.sp
            )

            Spacer(modifier = Modifier.height(8.dp))

            // A fixed 420dp box with the text scrolling inside it, so a long stack trace does not
            // make the card taller.
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = Color(0xFF0D0D1A),
                modifier = Modifier
                    .height(420.dp)
                    .fillMaxWidth()
            ) {
                val scrollState = rememberScrollState()
                // A null crash text renders as an empty string, so the card still draws, with an
                // empty log area.
                val crashText = readCrashText(crashTextState) ?: ""
                Text(
                    text = crashText,
                    color = Color(0xFF00FF41),
                    fontFamily = FontFamily.Monospace,
                    fontSize = 10.sp,
                    modifier = Modifier
                        .padding(8.dp)
                        .verticalScroll(scrollState)
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            Button(
                onClick = {
                    // Drop the stored crash and hide the report
                    RiderOneApplication.clearLastCrash(context)
                    setCrashText(crashTextState, null)
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = C_ERROR
                )
            ) {
                Text("Clear Crash Log", fontWeight = FontWeight.Bold)
            }
        }
    }
}

private fun readUpdatePrompt(state: MutableState<AppUpdatePrompt?>): AppUpdatePrompt? {
    return state.value
}

fun ignoreBoolean(value: Boolean) {
}

/**
 * Reads intValue directly, without boxing. setCounter below does the matching write for the
 * increments in the watcher and in incrementCounter.
 */
fun readCounter(state: MutableIntState): Int {
    return state.intValue
}

private fun setCounter(state: MutableIntState, value: Int) {
    state.intValue = value
}

private fun readSession(state: MutableState<RiderSession?>): RiderSession? {
    return state.value
}

private fun isDeviceGuardEnabled(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setDeviceGuardEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSecondFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setSecondFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readThirdFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setThirdFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFourthFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setFourthFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isTravelActive(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setTravelActive(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isMockLocationBlocked(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setMockLocationBlocked(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSeventhFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setSeventhFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readEighthFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setEighthFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readTextValue(state: MutableState<String>): String {
    return state.value
}

private fun readTravelDate(state: MutableState<String>): String {
    return state.value
}

/**
 * Adds an observer to the owner's lifecycle and returns the DisposableEffectResult that removes
 * it, so it is meant to be called from a DisposableEffect body that passes its own scope. On each
 * ON_RESUME while the device guard flag is on, it calls DeviceStateGuard.sync. Then, if travel
 * tracking is active and was started on another day, it stops tracking and clears both the travel
 * and the mock-location flags.
 */
fun registerLifecycleObserver(owner: LifecycleOwner, context: Context, deviceGuardEnabled: MutableState<Boolean>, travelActive: MutableState<Boolean>, travelDate: MutableState<String>, mockLocationBlocked: MutableState<Boolean>, scope: DisposableEffectScope): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME && isDeviceGuardEnabled(deviceGuardEnabled)) {
            // Runs on every resume while the guard flag is true, before the stale-travel check
            // below.
            DeviceStateGuard.sync(context, true)
        }

        // The same condition as above guards the date check. When the guard flag is false, both
        // blocks are skipped, so a travel day that has changed goes undetected on that resume.
        if (event == Lifecycle.Event.ON_RESUME && isDeviceGuardEnabled(deviceGuardEnabled)) {
            if (isTravelActive(travelActive)) {
                // Tracking started on an earlier day is stopped once the date has changed
                val currentDate = LocalDate.now().toString()
                val trackedDate = readTravelDate(travelDate)
                // The check compares ISO date text, so travelDate must hold the same format that
                // LocalDate.toString gives. An empty tracked date never counts as a different day,
                // so tracking with no recorded date keeps running.
                if (trackedDate.isNotEmpty() && trackedDate != currentDate) {
                    // Any exception from stopping the service is swallowed, so the two flags below
                    // are reset even when the stop fails.
                    runCatching { TravelTrackingService.stop(context) }
                    setTravelActive(travelActive, false)
                    setMockLocationBlocked(mockLocationBlocked, false)
                }
            }
        }
    }
    // A lifecycle replays missed events to a newly added observer, up to its current state. So
    // registering while the owner is already resumed delivers ON_RESUME at once and runs both
    // checks a first time.
    owner.lifecycle.addObserver(observer)
    // onDispose removes the same observer instance. Without that removal, the lifecycle would keep
    // the observer, with its captured context and states, after the effect leaves.
    return scope.onDispose {
        owner.lifecycle.removeObserver(observer)
    }
}

/**
 * Watches the mock-location app-op and adds one to mockCheckCounter each time the op changes, so
 * anything reading the counter sees a new value. When LocationHelper.isEmulator is true, nothing
 * is registered and the returned disposal does nothing.
 */
fun registerMockLocationWatcher(context: Context, scope: CoroutineScope, mockCheckCounter: MutableIntState, effectScope: DisposableEffectScope): DisposableEffectResult {
    if (LocationHelper.isEmulator()) {
        return effectScope.onDispose { }
    }
    val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    // Bump the counter on the main thread whenever the mock location app-op changes
    val listener = AppOpsManager.OnOpChangedListener { _, _ ->
        scope.launch(Dispatchers.Main) {
            // The update hops to Dispatchers.Main, whatever thread delivers the callback. The
            // single main thread then runs each read and its write as one step, so two quick
            // changes give two separate increments, for example 3 to 4 to 5.
            setCounter(mockCheckCounter, readCounter(mockCheckCounter) + 1)
        }
    }
    // A failure to register is swallowed, and the watcher is then simply inactive. The disposal
    // below also swallows failures, so stopping a listener that was never registered does not
    // throw.
    try {
        appOps.startWatchingMode(AppOpsManager.OPSTR_MOCK_LOCATION, null, listener)
    } catch (_: Exception) {
    }
    return effectScope.onDispose {
        try {
            appOps.stopWatchingMode(listener)
        } catch (_: Exception) {
        }
    }
}

/**
 * The same plus-one without the thread hop, so call it on the main thread, as the listener above
 * does.
 */
fun incrementCounter(state: MutableIntState) {
    setCounter(state, readCounter(state) + 1)
}

val C_BG_TOP = Color(0xFFFFF5EE)

// ── LoginScreen ───────────────────────────────────────────────────────────────
@Composable
fun LoginScreen(
    initialErrorMessage: String? = null,
    onInitialErrorConsumed: () -> Unit = {},
    onLoginSuccess: (RiderLoginResponse, Boolean) -> Unit
) {
    // Two-step phone login. On the phone step, submit calls sendOtp; on the code step, it calls
    // verifyOtp. A verified code leads to getMe and then to onLoginSuccess with rememberMe true.
    // All form state is held in remembered MutableStates, so it survives recomposition but is lost
    // once the screen leaves the composition.
    val context      = LocalContext.current
    val scope        = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current

    val phoneInput     = remember { mutableStateOf("") }
    val codeInput      = remember { mutableStateOf("") }
    // isSubmitting marks an OTP request in flight and drives the spinner. isBusy is set by both
    // OTP calls and by the reason-report call, and it alone disables resend. The card is told it
    // is submitting when either flag is true.
    val isSubmitting   = remember { mutableStateOf(false) }
    val errorMessage   = remember { mutableStateOf<String?>(null) }
    // True while on the phone-number step. It turns false after a successful send, and back to
    // true on Back or after an exit report.
    val isPhoneStep    = remember { mutableStateOf(true) }
    val isBusy         = remember { mutableStateOf(false) }
    // Dialog visibility, the chosen reason and whether its dropdown is open. selectedReason is
    // never reset here, so reopening the dialog shows the last choice.
    val showReasonDialog = remember { mutableStateOf(false) }
    val selectedReason   = remember { mutableStateOf("") }
    val reasonExpanded   = remember { mutableStateOf(false) }

    // Show any error handed in by the caller, then tell the caller it was
    // consumed so it is not shown again.
    LaunchedEffect(initialErrorMessage) {
        // A null or blank message is ignored and is not reported as consumed. The effect re-runs
        // only when the message value changes, so the same text passed twice in a row is shown
        // once.
        if (!initialErrorMessage.isNullOrBlank()) {
            errorMessage.value = initialErrorMessage
            onInitialErrorConsumed()
        }
    }

    // Built again as a new list on every recomposition. The dialog below shows these strings and
    // sends the chosen one exactly as written.
    val reasons = listOf("My old phone broke", "Battery dead on old phone", "My old phone was lost / stolen", "Switched to a new phone", "Other")

    // ── entrance animation ────────────────────────────────────────────────────
    val animIn = remember { mutableStateOf(false) }
    // animIn starts false and turns true once the first composition has run. So the three
    // animations below each run once, from their start values to their end values, each time the
    // screen enters the composition.
    LaunchedEffect(Unit) { animIn.value = true }

    val heroAlpha by animateFloatAsState(
        targetValue = if (animIn.value) 1f else 0f,
        animationSpec = tween(550),
        label = "heroAlpha"
    )
    // translationY is in pixels, so the header starts 60px above its place and settles at 0 over
    // 620ms, while its fade takes 550ms.
    val heroSlide by animateFloatAsState(
        targetValue = if (animIn.value) 0f else -60f,
        animationSpec = tween(620, easing = FastOutSlowInEasing),
        label = "heroSlide"
    )
    // The card starts 120px below its place, waits 160ms, then slides for 720ms, finishing about
    // 880ms after entry.
    val cardSlide by animateFloatAsState(
        targetValue = if (animIn.value) 0f else 120f,
        animationSpec = tween(720, delayMillis = 160, easing = FastOutSlowInEasing),
        label = "cardSlide"
    )

    // pulsing glow on the logo ring
    val pulseTransition = rememberInfiniteTransition(label = "pulse")
    // The alpha swings from 0.25 to 0.7 and back, taking 1200ms each way. The ring colours scale
    // it again, so the inner circle's alpha runs from 0.045 to 0.126 and the outer circle's from
    // 0.025 to 0.07.
    val pulseAlpha by pulseTransition.animateFloat(
        initialValue = 0.25f, targetValue = 0.7f,
        animationSpec = infiniteRepeatable(animation = tween(1200), repeatMode = RepeatMode.Reverse),
        label = "pulseAlpha"
    )

    // imePadding lifts the content above the on-screen keyboard, and the column scrolls, so the
    // card's fields stay reachable while the keyboard is open.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(C_BG_TOP, C_BG_BOT)))
            .imePadding()
    ) {

        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // ── Illustration header ───────────────────────────────────────────
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(310.dp)
                    .graphicsLayer(alpha = heroAlpha, translationY = heroSlide)
                    .statusBarsPadding(),
                contentAlignment = Alignment.Center
            ) {

                // Soft ambient glow background
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // Warm radial glow behind logo
                    drawCircle(
                        brush  = Brush.radialGradient(
                            colors  = listOf(Color(0xFFFFB74C).copy(alpha = 0.18f), Color.Transparent),
                            center  = Offset(size.width / 2f, size.height / 2f),
                            radius  = size.width * 0.7f
                        ),
                        radius = size.width * 0.7f,
                        center = Offset(size.width / 2f, size.height / 2f)
                    )
                    // Subtle diagonal lines
                    val linePaint = Color(0xFFFFB74C).copy(alpha = 0.06f)
                    // The lines run at 45 degrees, each moving right by the canvas height over its
                    // full height. Starting at x = -height brings the first lines in from the left
                    // edge, and stopping before width + height covers the right corner. For
                    // example, a 300×200px canvas draws lines at x = -200, -140, and so on up to
                    // 460, twelve in all.
                    var x = -size.height
                    while (x < size.width + size.height) {
                        drawLine(linePaint, Offset(x, 0f), Offset(x + size.height, size.height), strokeWidth = 28f)
                        x += 60f
                    }
                }

                // Main illustration
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(0.dp),
                    modifier = Modifier
                ) {

                    // Logo with pulsing ring
                    Box(
                        contentAlignment = Alignment.Center,
                        modifier = Modifier.size(100.dp)
                    ) {
                        // Outer pulse ring
                        Canvas(modifier = Modifier.fillMaxSize()) {
                            // The first circle fills the 100dp box with a 50dp radius. The second
                            // has a 72dp radius, so it reaches past the box edge, and it is drawn
                            // fainter.
                            drawCircle(
                                color  = C_ACCENT_A.copy(alpha = pulseAlpha * 0.18f),
                                radius = size.minDimension / 2f
                            )
                            drawCircle(
                                color  = C_ACCENT_A.copy(alpha = pulseAlpha * 0.10f),
                                radius = size.minDimension * 0.72f
                            )
                        }
                        // Inner logo circle
                        Canvas(modifier = Modifier.size(76.dp)) {
                            // Three discs form a ring: a gradient disc of radius 38dp, a light
                            // disc 3dp smaller at 35dp, and a gradient disc 6dp smaller at 32dp.
                            // This leaves a 3dp light band between two gradient areas.
                            drawCircle(
                                brush  = Brush.linearGradient(listOf(Color(0xFFFFCC80), Color(0xFFFFB74C))),
                                radius = size.minDimension / 2f
                            )
                            drawCircle(
                                color  = Color(0xFFFFF8F0),
                                radius = size.minDimension / 2f - 3.dp.toPx()
                            )
                            drawCircle(
                                brush  = Brush.linearGradient(listOf(Color(0xFFFFCC80), Color(0xFFFFB74C))),
                                radius = size.minDimension / 2f - 6.dp.toPx()
                            )
                        }
                        Text("R1", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 1.sp)
                    }

                    Spacer(Modifier.height(18.dp))

                    Text(
                        "RIDER ONE",
                        color         = C_TEXT_PRI,
                        fontSize      = 30.sp,
                        fontWeight    = FontWeight.Black,
                        letterSpacing = 8.sp
                    )
                    Spacer(Modifier.height(5.dp))
                    Text(
                        "Delivery Partner Portal",
                        color         = C_TEXT_SEC,
                        fontSize      = 13.sp,
                        letterSpacing = 1.5.sp
                    )

                    Spacer(Modifier.height(22.dp))

                    // Animated dots
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier
                    ) {
                        // Each dot owns its own infinite transition, delayed by 0, 220 and 440ms,
                        // so the fades are staggered across the row.
                        repeat(3) { i ->
                            val dotT = rememberInfiniteTransition(label = "dot$i")
                            val dotA by dotT.animateFloat(
                                initialValue = 0.3f, targetValue = 1f,
                                animationSpec = infiniteRepeatable(tween(700, delayMillis = i * 220), RepeatMode.Reverse),
                                label = "dotAlpha$i"
                            )
                            Box(modifier = Modifier
                                .size(7.dp)
                                .clip(CircleShape)
                                .background(C_ACCENT_A.copy(alpha = dotA)))
                        }
                    }
                }
            }

            // ── White card ────────────────────────────────────────────────────
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 520.dp)
                    .graphicsLayer(translationY = cardSlide),
                shape           = RoundedCornerShape(topStart = 32.dp, topEnd = 32.dp),
                color           = C_CARD,
                tonalElevation  = 0.dp
            ) {
                // A local function, created again on each composition. It captures the remembered
                // states, so it reads the current inputs when it runs. The early return blocks a
                // second request while any OTP or report call is in flight.
                fun sendOtp() {
                    if (isSubmitting.value || isBusy.value) return
                    // Normalises the input: every "+234" becomes "0", and spaces and hyphens are
                    // dropped. For example, " +234 800 000 0000 " becomes "08000000000", 11
                    // characters starting with 0, which passes the check below. "8000000000" fails
                    // it.
                    val rawPhone = phoneInput.value.trim().replace("+234","0").replace(" ","").replace("-","")
                    if (!rawPhone.startsWith("0") || rawPhone.length != 11) { errorMessage.value="Enter a valid Nigerian phone number starting with 0"; return }
                    // Focus is cleared to close the keyboard, and both busy flags are raised
                    // before the coroutine starts, so a second tap before the launch runs returns
                    // early.
                    focusManager.clearFocus(); isSubmitting.value=true; isBusy.value=true; errorMessage.value=null
                    scope.launch {
                        try {
                            // The PIN lock state is synced before each send. If that call throws,
                            // the generic catch shows its message and no OTP is requested.
                            PinLockManager.syncLockState(context)
                            val response = RetrofitClient.instance.sendPhoneOtp(LoginRequest(phone_number=rawPhone))
                            // A response with success false keeps the phone step and shows the
                            // server's error. return@launch still runs the finally block, so both
                            // flags are cleared.
                            if (!response.success) { errorMessage.value=response.error ?: "Failed to send OTP"; return@launch }
                            // Only a successful send switches the card to the code step.
                            isPhoneStep.value=false; errorMessage.value=null
                        } catch (_: UnknownHostException) { errorMessage.value="No internet connection."
                        } catch (_: SocketTimeoutException) { errorMessage.value="Connection timed out."
                        } catch (_: ConnectException) { errorMessage.value="Cannot reach the server."
                        } catch (e: Exception) { errorMessage.value=e.message ?: "Failed to send OTP"
                        } finally { isSubmitting.value=false; isBusy.value=false }
                    }
                }

                // Uses the same normalisation as sendOtp, so the phone number sent with the code
                // matches the one the code was requested for, as long as the input has not changed
                // in between.
                fun verifyOtp() {
                    if (isSubmitting.value || isBusy.value) return
                    val rawPhone = phoneInput.value.trim().replace("+234","0").replace(" ","").replace("-","")
                    val code = codeInput.value
                    // Only the length is checked: exactly six characters of any kind. Five or
                    // seven characters are rejected without sending a request.
                    if (code.length != 6) { errorMessage.value="Please enter a valid OTP."; return }
                    focusManager.clearFocus(); isSubmitting.value=true; isBusy.value=true; errorMessage.value=null
                    scope.launch {
                        try {
                            val response = RetrofitClient.instance.verifyPhoneOtp(VerifyOtpRequest(phone_number=rawPhone, otp=code))
                            println("OTP verify response:")
                            println("success = ${response.success}")
                            println("message = ${response.message}")
                            println("errorBody = ${response.errorBody}")
                            // A failed verification stays on the code step and shows the server's
                            // error, or "Invalid OTP" when there is none.
                            if (!response.success) { errorMessage.value=response.error ?: "Invalid OTP"; return@launch }
                            // session_token is preferred, and token is used only when
                            // session_token is null. A null or blank result stops here without
                            // saving anything.
                            val token = response.session_token ?: response.token
                            if (token.isNullOrBlank()) { errorMessage.value = "Verification succeeded, but no session token was provided."; return@launch }
                            // The token is saved and reported exits are cleared before getMe runs.
                            // So if getMe throws, those changes stay in place, an error is shown
                            // and onLoginSuccess is not called. rememberMe is always true on this
                            // path.
                            RiderAuthManager.savePhoneAuthSession(context, token)
                            RiderAuthManager.clearReportedExits(context)
                            val riderDetails = RetrofitClient.instance.getMe()
                            onLoginSuccess(riderDetails, true)
                        } catch (_: UnknownHostException) { errorMessage.value="No internet connection."
                        } catch (_: SocketTimeoutException) { errorMessage.value="Connection timed out."
                        } catch (_: ConnectException) { errorMessage.value="Cannot reach the server."
                        } catch (e: Exception) { errorMessage.value=e.message ?: "OTP verification failed"
                        } finally { isSubmitting.value=false; isBusy.value=false }
                    }
                }

                // ── Single shared card shell (phone → otp → reason) ─────────────
                val submitLoader: (@Composable () -> Unit)? = if (isSubmitting.value) {
                    {
                        // Shown as the button content only while isSubmitting is true; otherwise
                        // the lambda is null. The report call sets only isBusy, so it never shows
                        // this spinner.
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            CircularProgressIndicator(
                                modifier    = Modifier.size(16.dp),
                                strokeWidth = 2.dp,
                                color       = C_BTN_TXT
                            )
                            Spacer(Modifier.width(8.dp))
                            Text("Processing…", fontWeight = FontWeight.Bold)
                        }
                    }
                } else null

                // The function reference is chosen by step, so one onSubmit drives both requests,
                // and the label is "Continue" in both. Resend clears the code and the error, then
                // calls sendOtp, which validates the phone again and returns early while a call is
                // running.
                val submitAction = if (isPhoneStep.value) ::sendOtp else ::verifyOtp
                val submitLabel  = "Continue"

                // isLocked reflects whether an active PIN lock is currently
                // enforced. It is recomputed on every recomposition.
                val isLocked = PinLockManager.isLocked(context)

                // Every argument is read from the current state, so the card reflects state and
                // reports events back only through the lambdas. lockRemainingText rounds the
                // remaining lock time down to whole minutes: 150000ms gives " — locked for 2 more
                // minutes", 90000ms gives "1 more minute", and anything under 60000ms gives "0
                // more minutes". A null remaining time gives an empty string. The PIN status row
                // is requested only on the phone step.
                OtpAuthCard(
                    phoneInput         = phoneInput.value,
                    codeInput          = codeInput.value,
                    isSubmitting       = isSubmitting.value || isBusy.value,
                    errorMessage       = errorMessage.value,
                    isPhoneStep        = isPhoneStep.value,
                    onPhoneChange      = { phoneInput.value = it },
                    onCodeChange       = { codeInput.value = it },
                    onSubmit           = submitAction,
                    submitLoader       = submitLoader,
                    submitLabel        = submitLabel,
                    showPinStatus      = isPhoneStep.value && isLocked,
                    lockRemainingText  = PinLockManager.getLockRemainingMs(context)?.let { remaining ->
                        val minutes = (remaining / 60_000L).toInt()
                        " — locked for $minutes more minute${if (minutes == 1) "" else "s"}"
                    } ?: "",
                    showBackLink       = !isPhoneStep.value,
                    onBack             = if (!isPhoneStep.value) {
                        {
                            // Back returns to the phone step and keeps the phone number, but
                            // clears the code and any error, so a new code has to be sent.
                            isPhoneStep.value      = true
                            codeInput.value        = ""
                            errorMessage.value     = null
                        }
                    } else null,
                    showResend         = !isPhoneStep.value,
                    resendEnabled      = !isBusy.value,
                    onResend           = {
                        codeInput.value    = ""
                        errorMessage.value = null
                        sendOtp()
                    },
                    showCannotReceive  = !isPhoneStep.value,
                    onCannotReceive    = {
                        showReasonDialog.value = true
                    }
                )
            }
        }
    }

    // ── "Cannot receive OTP" reason capture ──────────────────────────────────
    if (showReasonDialog.value) {
        // usePlatformDefaultWidth = false lets the surface's 92% width apply instead of the
        // platform dialog width. Tapping outside or pressing back only closes the dialog.
        Dialog(
            onDismissRequest = { showReasonDialog.value = false },
            properties = DialogProperties(
                usePlatformDefaultWidth = false
            )
        ) {
            // ── Reason picker
            Surface(
                shape = RoundedCornerShape(24.dp),
                color = C_CARD,
                modifier = Modifier
                    .fillMaxWidth(0.92f)
                    .heightIn(max = 520.dp)
            ) {
                Column(modifier = Modifier.padding(horizontal = 22.dp, vertical = 24.dp)) {
                    Text(
                        "Tell us why you can't receive OTP codes",
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Black,
                        color = C_TEXT_PRI
                    )
                    Spacer(Modifier.height(10.dp))
                    Text(
                        "We'll hold off on taking the deduction from your next few pays while you sort this out. Please pick the option that best describes why you couldn't verify your number.",
                        fontSize = 12.sp,
                        color = C_TEXT_SEC
                    )
                    Spacer(Modifier.height(18.dp))
                    Text("Reason", fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = C_TEXT_SEC)
                    Spacer(Modifier.height(6.dp))
                    Box {
                        // The field only opens the menu. Choosing an item sets selectedReason and
                        // closes the menu.
                        AuthSelectField(
                            value = selectedReason.value,
                            placeholder = "Select a reason",
                            onClick = { reasonExpanded.value = true }
                        )
                        DropdownMenu(
                            expanded = reasonExpanded.value,
                            onDismissRequest = { reasonExpanded.value = false }
                        ) {
                            reasons.forEach { reason ->
                                DropdownMenuItem(
                                    text = { Text(reason) },
                                    onClick = {
                                        selectedReason.value = reason
                                        reasonExpanded.value = false
                                    }
                                )
                            }
                        }
                    }
                    Spacer(Modifier.height(20.dp))
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                        // Enabled only once a reason is picked. The click closes the dialog first,
                        // so any error from the report appears on the login card, not in the
                        // dialog.
                        Button(
                            enabled = selectedReason.value.isNotEmpty(),
                            onClick = {
                                // Close the dialog before doing anything else.
                                showReasonDialog.value = false
                                val exitId = RiderAuthManager.getActiveExitId(context)
                                if (exitId != null) {
                                    // The reason is copied into a local before launching, so the
                                    // value sent is the one chosen at click time.
                                    val reason = selectedReason.value
                                    // Only isBusy is raised here, so resend and submit are
                                    // blocked, but no spinner shows.
                                    isBusy.value = true; errorMessage.value = null
                                    scope.launch {
                                        try {
                                            // After a successful report, the form ends on an empty
                                            // phone step with a failed PIN attempt recorded. If
                                            // the report throws, those steps are skipped and the
                                            // exit id stays stored, so the rider can submit the
                                            // report again.
                                            RetrofitClient.instance.reportExit(
                                                ReportExitRequest(exit_id = exitId, reason = reason)
                                            )
                                            // Clear the stored exit id and count this
                                            // as a failed attempt toward the PIN lock.
                                            RiderAuthManager.clearActiveExitId(context)
                                            RiderAuthManager.clearReportedExits(context)
                                            PinLockManager.recordFailedAttempt(context)
                                            phoneInput.value = ""
                                            codeInput.value  = ""
                                            isPhoneStep.value = true
                                            // Keep a non-null error so the screen
                                            // recomposes and picks up the new lock state.
                                            errorMessage.value = "Unable to complete shift start. Please try again."
                                        } catch (_: UnknownHostException) {
                                            errorMessage.value = "No internet connection."
                                        } catch (_: SocketTimeoutException) {
                                            errorMessage.value = "Connection timed out."
                                        } catch (_: ConnectException) {
                                            errorMessage.value = "Cannot reach the server."
                                        } catch (e: Exception) {
                                            errorMessage.value = e.message ?: "Failed to submit."
                                        } finally {
                                            isBusy.value = false
                                        }
                                    }
                                } else {
                                    // Without a stored exit id, nothing is sent. The dialog is
                                    // already closed, so this message shows on the login card.
                                    errorMessage.value = "No reset session found. Please go back and try again."
                                }
                            },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = C_BTN_BG,
                                contentColor = C_BTN_TXT,
                                disabledContainerColor = C_BTN_BG.copy(alpha = 0.45f)
                            ),
                            shape = RoundedCornerShape(12.dp)
                        ) { Text("Submit") }
                    }
                }
            }
        }
    }
}

private fun getMobileInput(state: MutableState<String>): String = state.value

private fun setMobileInput(state: MutableState<String>, value: String) { state.value = value }

private fun getAccessCodeInput(state: MutableState<String>): String = state.value

private fun setAccessCodeInput(state: MutableState<String>, value: String) { state.value = value }

private fun setError(state: MutableState<String?>, value: String?) { state.value = value }

private fun isKeepSignedIn(state: MutableState<Boolean>): Boolean = state.value

private fun setKeepSignedIn(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun setShowDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isPasswordVisible(state: MutableState<Boolean>): Boolean = state.value

private fun setPasswordVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Writes the new phone text and clears any error, so a stale message disappears as soon as the
 * rider edits the field.
 */
fun onMobileChanged(mobile: MutableState<String>, errorMessage: MutableState<String?>, value: String) {
    setMobileInput(mobile, value)
    setError(errorMessage, null)
}

fun moveFocusDown(manager: FocusManager) {
    manager.moveFocus(FocusDirection.Down)
}

/**
 * Same as onMobileChanged, for the access-code field.
 */
fun onAccessCodeChanged(accessCode: MutableState<String>, errorMessage: MutableState<String?>, value: String) {
    setAccessCodeInput(accessCode, value)
    setError(errorMessage, null)
}

@Composable
fun PasswordVisibilityToggle(passwordVisible: MutableState<Boolean>) {
    // remember with no keys keeps the first lambda, bound to the state object passed at the first
    // composition. Each tap flips that state, and the recomposition swaps the icon: VisibilityOff
    // while the password is visible, Visibility while it is hidden.
    IconButton(onClick = remember { { setPasswordVisible(passwordVisible, !isPasswordVisible(passwordVisible)) } }) {
        val vector = if (isPasswordVisible(passwordVisible)) Icons.Default.VisibilityOff else Icons.Default.Visibility
        Icon(
            imageVector = vector,
            contentDescription = "Toggle visibility",
            modifier = Modifier.size(20.dp),
            tint = C_TEXT_SEC
        )
    }
}

/**
 * Always clears focus. It starts an attempt only when both fields are non-blank and
 * isLoading(loadingState) is false; otherwise the tap does nothing more. Each attempt gets a fresh
 * mutableStateOf(false) as its last argument.
 */
fun onLoginClick(
    manager: FocusManager,
    scope: CoroutineScope,
    mobile: MutableState<String>,
    accessCode: MutableState<String>,
    loadingState: MutableState<Boolean>,
    onLoginSuccess: Function2<Any?, Any?, Unit>,
    rememberMe: MutableState<Boolean>,
    context: Context,
    errorMessage: MutableState<String?>,
    state5: MutableState<String?>
) {
    manager.clearFocus()
    // Only submit when both fields are filled and no login is already running
    if (!getMobileInput(mobile).isBlank() && !getAccessCodeInput(accessCode).isBlank() && !isLoading(loadingState)) {
        scope.launch {
            loginAttemptJob(onLoginSuccess, loadingState, errorMessage, context, mobile, accessCode, rememberMe, mutableStateOf(false))
        }
    }
}

fun onKeepSignedInChange(keepSignedIn: MutableState<Boolean>, checked: Boolean) {
    setKeepSignedIn(keepSignedIn, checked)
}

/**
 * Flips the stored value, whereas onKeepSignedInChange above sets an explicit value.
 */
fun toggleKeepSignedIn(keepSignedIn: MutableState<Boolean>) {
    setKeepSignedIn(keepSignedIn, !isKeepSignedIn(keepSignedIn))
}

fun onAlternateClick(
    scope: CoroutineScope,
    function: Function2<Any?, Any?, Unit>,
    state: MutableState<String?>,
    state1: MutableState<String?>,
    context: Context,
    state2: MutableState<Boolean>,
    state3: MutableState<Boolean>,
    state4: MutableState<String?>,
    state5: MutableState<String?>
) {
    scope.launch {
        submitAlternate(function, state, state1, context, state2, state3, state4, state5)
    }
}

fun dismissDialog(state: MutableState<Boolean>) {
    setShowDialog(state, false)
}

@Composable
fun LoginCard(
    state: MutableState<String?>,
    state1: MutableState<String?>,
    list: List<*>,
    scope: CoroutineScope,
    context: Context,
    function: Function2<Any?, Any?, Unit>,
    state2: MutableState<Boolean>,
    state3: MutableState<Boolean>,
    state4: MutableState<String?>,
    state5: MutableState<String?>,
    state6: MutableState<Boolean>,
    state7: MutableState<Boolean>
) {
    // A card shell at 92% width, clipped to 24dp corners. Every parameter is forwarded unchanged,
    // in the same order, to loginCardContent.
    Surface(
        modifier = Modifier
            .fillMaxWidth(0.92f)
            .clip(RoundedCornerShape(24.dp)),
        color = C_CARD,

    ) {
        loginCardContent(
            state, state1, list, scope, context, function, state2, state3, state4, state5, state6, state7
        )
    }
}

// The email/password card's alternate submit and body are empty; nothing calls them.
private suspend fun submitAlternate(
    function: Function2<Any?, Any?, Unit>, state: MutableState<String?>, state1: MutableState<String?>, context: Context,
    state2: MutableState<Boolean>, state3: MutableState<Boolean>, state4: MutableState<String?>, state5: MutableState<String?>
) {}

@Composable
private fun loginCardContent(
    state: MutableState<String?>, state1: MutableState<String?>, list: List<*>, scope: CoroutineScope, context: Context,
    function: Function2<Any?, Any?, Unit>, state2: MutableState<Boolean>, state3: MutableState<Boolean>,
    state4: MutableState<String?>, state5: MutableState<String?>, state6: MutableState<Boolean>, state7: MutableState<Boolean>
) {}

/**
 * Draws the "active session" notice, the reason-for-switching field with its dropdown,
 * and the cancel and confirm buttons.
 */
@Composable
private fun loginScreenContent(
    showDropdown: Boolean,
    onShowDropdownChange: (Boolean) -> Unit,
    selectedReason: String,
    onSelectedReasonChange: (String) -> Unit,
    reasons: List<String>,
    scope: CoroutineScope,
    context: Context,
    verifyOtpAndActivate: suspend (
        userId: Int, otp: String, newDeviceId: String, model: String, appVersion: String
    ) -> Pair<Boolean, String?>,
    userId: Int?,
    newDeviceId: String,
    buildModel: String,
    appVersion: String,
    onVerifyingChange: (Boolean) -> Unit,
    onErrorMessageChange: (String) -> Unit,
    onOtpCancelled: () -> Unit,
) {
    // A panel for moving an already active session to this device. The reason picker and the
    // buttons report changes through callbacks, and the panel keeps no state of its own.
    Column(modifier = Modifier.padding(24.dp)) {

        // ── Header ──────────────────────────────────────────────────
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment     = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(C_ACCENT_A.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Default.DevicesOther,
                    contentDescription = null,
                    tint               = C_ACCENT_A,
                    modifier           = Modifier.size(20.dp)
                )
            }
            Text(
                "Active Session Found",
                color      = C_TEXT_PRI,
                fontSize   = 17.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(Modifier.height(14.dp))
        Text(
            "You're already signed in on another device. Select the reason for switching and confirm to continue here.",
            color      = C_TEXT_SEC,
            fontSize   = 13.sp,
            lineHeight = 20.sp
        )

        Spacer(Modifier.height(20.dp))

        // ── Reason for switching ─────────────────────────────────────
        Text("Reason for switching",
            color = C_TEXT_SEC, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))

        // The field is disabled, so taps reach the surrounding Box and open the dropdown
        Box(modifier = Modifier.fillMaxWidth().clickable { onShowDropdownChange(true) }) {
            // A disabled text field ignores taps and focus, so its look comes from the disabled
            // colours. The text is grey while nothing is picked, and the border and arrow take the
            // accent colour while the dropdown is open, in place of a focused style.
            OutlinedTextField(
                value            = selectedReason,
                onValueChange    = {},
                enabled          = false,
                readOnly         = true,
                placeholder      = {
                    Text("Select a reason", color = C_TEXT_SEC, fontSize = 14.sp)
                },
                trailingIcon     = {
                    Icon(Icons.Default.KeyboardArrowDown, null,
                        tint = C_TEXT_SEC,
                        modifier = Modifier.size(18.dp))
                },
                modifier         = Modifier.fillMaxWidth(),
                shape            = RoundedCornerShape(12.dp),
                colors           = OutlinedTextFieldDefaults.colors(
                    disabledTextColor       = if (selectedReason.isBlank()) C_TEXT_SEC else C_TEXT_PRI,
                    focusedContainerColor   = C_INPUT,
                    unfocusedContainerColor = C_INPUT,
                    disabledContainerColor  = C_INPUT,
                    focusedBorderColor      = C_ACCENT_A,
                    unfocusedBorderColor    = C_INPUT_BORD,
                    disabledBorderColor     = if (showDropdown) C_ACCENT_A else C_INPUT_BORD,
                    focusedTrailingIconColor   = C_ACCENT_A,
                    unfocusedTrailingIconColor = C_TEXT_SEC,
                    disabledTrailingIconColor  = if (showDropdown) C_ACCENT_A else C_TEXT_SEC,
                )
            )
            // The menu opens and closes from showDropdown, not from its own state, so the parent
            // must change that value through onShowDropdownChange for the menu to open or close.
            DropdownMenu(
                expanded         = showDropdown,
                onDismissRequest = { onShowDropdownChange(false) },
                containerColor   = Color(0xFFF8F9FF)
            ) {
                // The selected item is matched by string equality. A selectedReason that is not in
                // reasons highlights no row.
                reasons.forEachIndexed { index, reason ->
                    DropdownMenuItem(
                        text = {
                            Text(
                                reason,
                                fontSize   = 14.sp,
                                fontWeight = if (reason == selectedReason)
                                    FontWeight.SemiBold else FontWeight.Normal,
                                color = if (reason == selectedReason)
                                    C_ACCENT_A else C_TEXT_PRI
                            )
                        },
                        onClick = {
                            onSelectedReasonChange(reason)
                            onShowDropdownChange(false)
                        }
                    )
                    // Dividers go only between items: three reasons give two dividers, and a
                    // single reason gives none.
                    if (index < reasons.lastIndex) {
                        HorizontalDivider(color = C_INPUT_BORD, thickness = 0.5.dp)
                    }
                }
            }
        }

        Spacer(Modifier.height(24.dp))

        // ── Action buttons ───────────────────────────────────────────
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment     = Alignment.Top
        ) {
            // Cancel
            TextButton(
                onClick  = onOtpCancelled,
                modifier = Modifier.weight(1f)
            ) {
                // Cancel calls onOtpCancelled directly, without changing the chosen reason or the
                // verifying flag.
                Text("Cancel", color = C_TEXT_SEC, fontSize = 13.sp,
                    fontWeight = FontWeight.Medium)
            }

            // Sign In
            Button(
                onClick = {
                    if (userId == null || selectedReason.isBlank()) return@Button
                    onVerifyingChange(true)
                    onErrorMessageChange("")

                    scope.launch {
                        // The guard above returns early when userId is null or no reason is
                        // chosen, so this call runs only with both set. Before it, the verifying
                        // flag is raised and the error is blanked through the callbacks. The
                        // suspend call runs inside scope.launch, so the click handler returns at
                        // once.
                        verifyOtpAndActivate(
                            userId,
                            selectedReason,
                            newDeviceId,
                            buildModel,
                            appVersion
                        )
                    }
                },
                modifier = Modifier.weight(1f),
                enabled  = selectedReason.isNotBlank(),
                shape    = RoundedCornerShape(12.dp),
                colors   = ButtonDefaults.buttonColors(
                    containerColor = C_ACCENT_A,
                    disabledContainerColor = Color(0xFFD8DCF0)
                )
            ) {
                Text("Sign In", fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }

    }
}

/**
 * Passes all three strings and onLogout straight to RiderOneDashboardScreen, unchanged.
 */
@Composable
fun MainDashboard(riderId: String, riderName: String, token: String, onLogout: () -> Unit) {
    RiderOneDashboardScreen(riderId, riderName, token, onLogout)
}
