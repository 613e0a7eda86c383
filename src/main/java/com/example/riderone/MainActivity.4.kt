package com.example.riderone

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.example.riderone.api.RiderApiService
import com.example.riderone.api.RiderLoginRequest
import com.example.riderone.api.RiderLoginResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

private fun getMobile(state: MutableState<String>): String = state.value

private fun getAccessCode(state: MutableState<String>): String = state.value

private fun isSubmitting(state: MutableState<Boolean>): Boolean = state.value

private fun setSubmitting(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun getErrorMessage(state: MutableState<String?>): String? = state.value

private fun isRememberMe(state: MutableState<Boolean>): Boolean = state.value

private fun setRememberMe(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isLoading(state: MutableState<Boolean>): Boolean = state.value

private fun setLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isForceLoginPrompt(state: MutableState<Boolean>): Boolean = state.value

private fun setForceLoginPrompt(state: MutableState<Boolean>, value: Boolean) { state.value = value }

fun getSavedMobile(state: MutableState<String>): String = state.value

fun emptyAction() {}

private fun isOtpSent(state: MutableState<Boolean>): Boolean = state.value

private fun setOtpSent(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isSignInEnabled(state: MutableState<Boolean>): Boolean = state.value

private fun setSignInEnabled(state: MutableState<Boolean>, value: Boolean) { state.value = value }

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
    force_logout_reason: String? = null
) {
    setLoading(isLoading, true)
    // Clears the previous error so a stale message is not shown during the new attempt.
    setErrorMessage(errorMessage, null)
    try {
        // Version lookup, location and the request all run on the IO dispatcher. A null location
        // sends null lat and lng.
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
                    force_logout_reason = force_logout_reason?.takeIf { it.isNotBlank() },
                    app_version = appInfo.versionName,
                    app_version_code = appInfo.versionCode,
                    app_key = appInfo.appKey,
                    lat = loc?.latitude,
                    lng = loc?.longitude
                )
            )
        }
        when {
            // Sign-in only counts when rider id, token and a positive session id are all present;
            // a missing session id is read as 0 and rejected.
            response.success && !response.riderId.isNullOrBlank() && !response.token.isNullOrBlank() && (response.sessionId ?: 0) > 0 -> {
                onLoginSuccess(response, isRememberMe(rememberMe))
            }
            // The server reported success but one of those fields is missing, so the rider is not
            // signed in.
            response.success -> {
                setErrorMessage(errorMessage, "Login failed: invalid session. Please try again.")
            }
            // The prompt only appears on a plain attempt. A forced attempt that still gets this
            // code falls to the server message, so the prompt cannot repeat endlessly.
            response.code == "ACTIVE_SESSION_ON_OTHER_DEVICE" && !forceLogin -> {
                setForceLoginPrompt(showForceLogin, true)
            }
            else -> {
                setErrorMessage(errorMessage, response.message ?: "Login failed. Please check your credentials.")
            }
        }
    } catch (throwable: Exception) {
        // Any exception from the lookup or the request becomes a message instead of propagating.
        setErrorMessage(errorMessage, loginErrorMessage(throwable))
    } finally {
        // Runs after success, error and exception alike, so the loading state is always cleared.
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
    // Rows start at 48% of the height, 9% apart; index 5 sits at 0.48 + 0.45 = 93%. The third
    // value is the line alpha.
    lines.forEachIndexed { index, (x1Frac, x2Frac, alpha) ->
        val yFrac = 0.48f + index * 0.09f
        drawLine(
            color = Color(0xFFFF6B2C).copy(alpha = alpha),
            start = Offset(size.width * x1Frac, size.height * yFrac),
            end = Offset(size.width * x2Frac, size.height * yFrac),
            strokeWidth = 2.5.dp.toPx(),
            cap = StrokeCap.Round
        )
    }
}

private fun DrawScope.drawPulseRing(pulseAlpha: () -> Float) {
    val cx = size.width / 2f
    val cy = size.height / 2f
    // 0.95 of half the width is larger than the 0.9 fill hexagon, so the ring sits just outside
    // it. Only the width sets the radius.
    val r = size.width / 2f * 0.95f
    val p = Path()
    for (i in 0..5) {
        // Vertices sit 60° apart from -30°. With y pointing down, i = 2 gives 90°, directly below
        // the centre, so the hexagon has points at top and bottom.
        val a = (i * PI / 3 - PI / 6).toFloat()
        val hx = cx + r * cos(a)
        val hy = cy + r * sin(a)
        if (i == 0) p.moveTo(hx, hy) else p.lineTo(hx, hy)
    }
    p.close()
    drawPath(p, Color(0xFFFF6B2C).copy(alpha = pulseAlpha() * 0.4f))
    drawPath(p, Color(0xFFFF6B2C).copy(alpha = pulseAlpha()), style = Stroke(width = 1.8.dp.toPx()))
}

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
            colors = listOf(Color(0xFFFF6B2C), Color(0xFFFFB347)),
            start = Offset(0f, 0f),
            end = Offset(size.width, size.height)
        )
    )
}
