package com.example.riderone

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.riderone.api.RiderApiClient
import com.example.riderone.api.RiderLoginResponse
import com.example.riderone.device.DeviceStateGuard
import com.example.riderone.location.TravelTrackingService
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Stops tracking, clears stored and in-memory session state, and shows an optional message; each
 * service call is wrapped so a failure there still lets the session be cleared.
 */
private fun performLocalLogout(
    context: Context,
    sessionState: MutableState<RiderSession?>,
    isTracking: MutableState<Boolean>,
    isSyncing: MutableState<Boolean>,
    showResetDialog: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    showDayActions: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    message: String? = null
) {
    // Tracking is stopped before its session is cleared.
    runCatching { TravelTrackingService.stop(context) }
    runCatching { TravelTrackingService.clearTrackingSession(context) }
    clearSession(context)
    // The last known location is kept.
    DeviceStateGuard.sync(context = context, clearLatestLocation = false)
    sessionState.value = null
    isTracking.value = false
    isSyncing.value = false
    showResetDialog.value = false
    isLoading.value = false
    showDayActions.value = false
    errorMessage.value = message
}

// ------------------------------Login request helper------------------------------
// ---- Switch between mobile real API and demo mode ----
// Controlled by BuildConfig.MOBILE_REAL_MODE.
// When false, login is refused with a demo-mode message and the backend is not called.
private fun isMobileRealMode(): Boolean = BuildConfig.MOBILE_REAL_MODE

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
    // Checked before the mode switch, so empty fields are reported even in demo mode. The password
    // is trimmed too, so leading or trailing spaces are never sent.
    if (trimmedRiderId.isBlank() || trimmedPassword.isBlank()) {
        return Result.failure(IllegalArgumentException("Please enter both Rider ID and Password."))
    }

    return if (isMobileRealMode()) {
        val trimmedBaseUrl = baseUrl.trim()
        // Only the scheme is checked; host and port are not validated here.
        if (!trimmedBaseUrl.startsWith("http://") && !trimmedBaseUrl.startsWith("https://")) {
            Result.failure(IllegalArgumentException("Invalid Base URL. Use http:// or https:// with the primary service port, such as http://10.0.2.2:3000."))
        } else {
            RiderApiClient.login(
                baseUrl = trimmedBaseUrl,
                riderId = trimmedRiderId,
                password = trimmedPassword,
                company = company.trim(),
                gcmId = gcmId.trim(),
                fetchDashboard = fetchDashboard
            )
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
    // A rider ID, a token and a positive session ID are all required; otherwise no state is
    // changed apart from the error message.
    val canStartSession = response.riderId?.takeIf { it.isNotBlank() } != null &&
        response.token?.takeIf { it.isNotBlank() } != null &&
        response.sessionId?.takeIf { it > 0 } != null
    if (!canStartSession) {
        errorMessage.value = "Login failed: incomplete session data. Please try again."
        return
    }

    // These non-null assertions cannot fail because of the check above.
    val riderId = response.riderId!!
    val sessionId = response.sessionId!!
    val token = response.token!!
    val session = RiderSession(
        riderId = riderId,
        riderName = response.riderName,
        sessionId = sessionId,
        token = token
    )
    sessionState.value = session

    // A failed save is ignored, and the in-memory session still logs the rider in.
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
    // Tracking is reported as running right after login.
    isTracking.value = true
    isSyncing.value = false
}

// ---- Reset today ----
private fun confirmResetToday(context: Context, showResetDialog: MutableState<Boolean>, showDayActions: MutableState<Boolean>) {
    // The dialog closes even if the reset throws.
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
    isTracking: MutableState<Boolean>,
    isSyncing: MutableState<Boolean>,
    showResetDialog: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    showDayActions: MutableState<Boolean>,
    errorMessage: MutableState<String?>
) {
    // The session is captured before the coroutine starts
    val session = sessionState.value
    scope.launch {
        // With no session when logout was confirmed, nothing is reset.
        if (session != null) {
            performLocalLogout(
                context,
                sessionState,
                isTracking,
                isSyncing,
                showResetDialog,
                isLoading,
                showDayActions,
                errorMessage
            )
        }
    }
}

// ---- Status text ----
fun formatStatus(dateText: String, timeText: String): String {
    // Unparseable input is shown as given. The date must be ISO yyyy-MM-dd, and the time exactly
    // HH:mm, so "14:30" becomes "2:30 PM" but "14:30:00" is left raw.
    val dateLabel = runCatching { LocalDate.parse(dateText).format(statusDateFormatter()) }.getOrElse { dateText }
    val timeLabel = runCatching { LocalTime.parse(timeText, DateTimeFormatter.ofPattern("HH:mm")).format(statusTimeFormatter()) }.getOrElse { timeText }
    return "Last update at $timeLabel on $dateLabel"
}

/**
 * English is fixed so day and month names do not follow the device locale.
 */
private fun statusDateFormatter(): DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.ENGLISH)

private fun statusTimeFormatter(): DateTimeFormatter = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
