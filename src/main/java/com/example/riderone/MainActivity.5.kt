package com.example.riderone

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

// ── Palette ───────────────────────────────────────────────────────────────────
private val C_ACCENT_A = Color(0xFFFF6B2C)
private val C_ACCENT_B = Color(0xFFFFB347)
private val C_TEXT_PRI = Color(0xFF1A1F35)
internal val C_TEXT_SEC = Color(0xFF6B7A9E)
private val C_ERROR = Color(0xFFFF4757)
private val C_DIVIDER = Color(0xFFECEFF8)

/**
 * Body of the login sheet: drag handle, header, phone and access-code fields,
 * error banner, keep-signed-in checkbox, sign-in button and footer.
 */
@Composable
private fun LoginFormContent(
    focusManager: FocusManager,
    scope: CoroutineScope,
    context: Context,
    onSignIn: (String, String) -> Unit,
    phoneState: MutableState<String>,
    errorState: MutableState<String?>,
    codeState: MutableState<String>,
    passwordVisibleState: MutableState<Boolean>,
    loadingState: MutableState<Boolean>,
    keepSignedInState: MutableState<Boolean>,
    sessionState: MutableState<Boolean>
) {
    // navigationBarsPadding is applied after the fixed paddings, so the system inset is added
    // inside the 36.dp bottom margin rather than replacing it.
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
            // This is a fixed 4 by 44 dp accent bar beside the header, filled with the accent
            // gradient from top to bottom.
            Box(
                Modifier
                    .width(4.dp)
                    .height(44.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Brush.verticalGradient(listOf(C_ACCENT_A, C_ACCENT_B)))
            )
        }
        Spacer(Modifier.height(30.dp))
        // ImeAction.Next pairs with focusNextField, so the keyboard action moves focus on to the
        // access-code field.
        RiderTextField(
            phoneState.value,
            { onPhoneChange(phoneState, errorState, it) },
            "Mobile Number",
            Icons.Default.Phone,
            KeyboardType.Phone,
            ImeAction.Next,
            onDone = { focusNextField(focusManager) }
        )
        Spacer(Modifier.height(14.dp))
        // The code field is masked whenever passwordVisibleState is false. The trailing toggle
        // flips that state.
        RiderTextField(
            codeState.value,
            { onAccessCodeChange(codeState, errorState, it) },
            "Access Code",
            Icons.Default.Lock,
            KeyboardType.NumberPassword,
            ImeAction.Done,
            !passwordVisibleState.value,
            { PasswordVisibilityToggle(passwordVisibleState) },
            {
                // The keyboard Done action submits through a separate helper from the button.
                // Changes to one submit path need checking against the other.
                submitFromKeyboard(
                    focusManager, scope, phoneState, codeState, loadingState,
                    onSignIn, errorState, context, keepSignedInState, sessionState
                )
            }
        )
        // The banner shows for any non-null value, including an empty string. Only null hides it.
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
                // The content description is null because the message text beside the icon carries
                // the meaning.
                Icon(Icons.Default.Warning, null, Modifier.size(18.dp), tint = C_ERROR)
                // This runs only inside the non-null check above, within the same composition
                // pass, so the !! does not hit null here.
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
            // Tapping the label toggles the same state as the checkbox, so both act as one
            // control.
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
        // The inactive state uses a two-stop gradient of one colour, so both branches pass a Brush
        // to background.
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
                    // This handler runs only while canSubmit holds. Because loadingState is part
                    // of canSubmit, a tap during a running request does nothing.
                    submitSignIn(
                        scope, onSignIn, loadingState, errorState, context,
                        phoneState, codeState, keepSignedInState, sessionState
                    )
                },
            contentAlignment = Alignment.Center
        ) {
            // While loading, the spinner replaces the label. canSubmit is then false, so it shows
            // over the grey inactive background.
            if (loadingState.value) {
                CircularProgressIndicator(Modifier.size(26.dp), color = Color.White, strokeWidth = 2.5.dp)
            } else {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The label and arrow go grey together with the background whenever the button
                    // is inactive.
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
