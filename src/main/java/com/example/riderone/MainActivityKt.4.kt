package com.example.riderone

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.riderone.api.RiderLoginResponse
import kotlinx.coroutines.launch
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

val C_BG_TOP = Color(0xFFFFF5EE)
private val C_BG_BOT = Color(0xFFF4F6FF)
private val C_CARD   = Color(0xFFFFFFFF)
private val C_ACCENT_A = Color(0xFFFF6B2C)
private val C_TEXT_PRI = Color(0xFF1A1F35)
val C_TEXT_SEC  = Color(0xFF6B7A9E)

// ── LoginScreen ───────────────────────────────────────────────────────────────
@Composable
fun LoginScreen(
    initialErrorMessage: String? = null,
    onInitialErrorConsumed: () -> Unit = {},
    onLoginSuccess: (RiderLoginResponse, Boolean) -> Unit
) {
    val context      = LocalContext.current
    val scope        = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current

    val phoneInput     = remember { mutableStateOf("") }
    val codeInput      = remember { mutableStateOf("") }
    val isSubmitting   = remember { mutableStateOf(false) }
    val errorMessage   = remember { mutableStateOf<String?>(null) }
    val isPhoneStep    = remember { mutableStateOf(true) }
    val isBusy         = remember { mutableStateOf(false) }
    val showReasonDialog = remember { mutableStateOf(false) }
    val selectedReason   = remember { mutableStateOf("") }
    val reasonExpanded   = remember { mutableStateOf(false) }

    // Show any error handed in by the caller, then tell the caller it was
    // consumed so it is not shown again.
    LaunchedEffect(initialErrorMessage) {
        if (!initialErrorMessage.isNullOrBlank()) {
            errorMessage.value = initialErrorMessage
            onInitialErrorConsumed()
        }
    }

    val reasons = listOf("My old phone broke", "Battery dead on old phone", "My old phone was lost / stolen", "Switched to a new phone", "Other")

    // ── entrance animation ────────────────────────────────────────────────────
    val animIn = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { animIn.value = true }

    val heroAlpha by animateFloatAsState(
        targetValue = if (animIn.value) 1f else 0f,
        animationSpec = tween(550),
        label = "heroAlpha"
    )
    val heroSlide by animateFloatAsState(
        targetValue = if (animIn.value) 0f else -60f,
        animationSpec = tween(620, easing = FastOutSlowInEasing),
        label = "heroSlide"
    )
    val cardSlide by animateFloatAsState(
        targetValue = if (animIn.value) 0f else 120f,
        animationSpec = tween(720, delayMillis = 160, easing = FastOutSlowInEasing),
        label = "cardSlide"
    )

    // pulsing glow on the logo ring
    val pulseTransition = rememberInfiniteTransition(label = "pulse")
    val pulseAlpha by pulseTransition.animateFloat(
        initialValue = 0.25f, targetValue = 0.7f,
        animationSpec = infiniteRepeatable(animation = tween(1200), repeatMode = RepeatMode.Reverse),
        label = "pulseAlpha"
    )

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
                fun sendOtp() {
                    if (isSubmitting.value || isBusy.value) return
                    val rawPhone = phoneInput.value.trim().replace("+234","0").replace(" ","").replace("-","")
                    if (!rawPhone.startsWith("0") || rawPhone.length != 11) { errorMessage.value="Enter a valid Nigerian phone number starting with 0"; return }
                    focusManager.clearFocus(); isSubmitting.value=true; isBusy.value=true; errorMessage.value=null
                    scope.launch {
                        try {
                            PinLockManager.syncLockState(context)
                            val response = RetrofitClient.instance.sendPhoneOtp(LoginRequest(phone_number=rawPhone))
                            if (!response.success) { errorMessage.value=response.error ?: "Failed to send OTP"; return@launch }
                            isPhoneStep.value=false; errorMessage.value=null
                        } catch (_: UnknownHostException) { errorMessage.value="No internet connection."
                        } catch (_: SocketTimeoutException) { errorMessage.value="Connection timed out."
                        } catch (_: ConnectException) { errorMessage.value="Cannot reach the server."
                        } catch (e: Exception) { errorMessage.value=e.message ?: "Failed to send OTP"
                        } finally { isSubmitting.value=false; isBusy.value=false }
                    }
                }

                fun verifyOtp() {
                    if (isSubmitting.value || isBusy.value) return
                    val rawPhone = phoneInput.value.trim().replace("+234","0").replace(" ","").replace("-","")
                    val code = codeInput.value
                    if (code.length != 6) { errorMessage.value="Please enter a valid OTP."; return }
                    focusManager.clearFocus(); isSubmitting.value=true; isBusy.value=true; errorMessage.value=null
                    scope.launch {
                        try {
                            val response = RetrofitClient.instance.verifyPhoneOtp(VerifyOtpRequest(phone_number=rawPhone, otp=code))
                            println("OTP verify response:")
                            println("success = ${response.success}")
                            println("message = ${response.message}")
                            println("errorBody = ${response.errorBody}")
                            if (!response.success) { errorMessage.value=response.error ?: "Invalid OTP"; return@launch }
                            val token = response.session_token ?: response.token
                            if (token.isNullOrBlank()) { errorMessage.value = "Verification succeeded, but no session token was provided."; return@launch }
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

                val submitAction = if (isPhoneStep.value) ::sendOtp else ::verifyOtp
                val submitLabel  = "Continue"

                // isLocked reflects whether an active PIN lock is currently
                // enforced. It is recomputed on every recomposition.
                val isLocked = PinLockManager.isLocked(context)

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
                    pinStatusFailCount = PinLockManager.getLockedUntil(context)?.let { remaining ->
                        val minutes = (remaining / 60_000L).toInt()
                        " — locked for $minutes more minute${if (minutes == 1) "" else "s"}"
                    } ?: "",
                    showBackLink       = !isPhoneStep.value,
                    onBack             = if (!isPhoneStep.value) {
                        {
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
                        Button(
                            enabled = selectedReason.value.isNotEmpty(),
                            onClick = {
                                // Close the dialog before doing anything else.
                                showReasonDialog.value = false
                                val exitId = RiderAuthManager.getActiveExitId(context)
                                if (exitId != null) {
                                    val reason = selectedReason.value
                                    isBusy.value = true; errorMessage.value = null
                                    scope.launch {
                                        try {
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
