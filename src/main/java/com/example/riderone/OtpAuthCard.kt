/*
 * Draws the login card's two-step phone sign-in form and a menu-style select field, and keeps no
 * state of its own. The caller owns every value and handler: it feeds the phone or code text back
 * in after each onPhoneChange or onCodeChange, and flips isPhoneStep to move between steps.
 * isSubmitting disables both inputs and the submit button, and showPinStatus disables the button
 * while the lock message shows. AuthSelectField only reports its click, so opening any menu is up
 * to the caller.
 */
package com.example.riderone

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Submit button colours; when disabled, the button keeps the same orange at 45% alpha with white
 * text.
 */
val C_BTN_BG  = Color(0xFFFF6B2C)
val C_BTN_TXT = Color(0xFFFFFFFF)

/**
 * The login card's body for both steps: phone number, then the 6-digit code with Back, Resend and
 * "Cannot receive OTP". While the PIN lock holds, its status shows and Continue is off.
 */
@Composable
fun OtpAuthCard(
    phoneInput: String,
    codeInput: String,
    isSubmitting: Boolean,
    errorMessage: String?,
    isPhoneStep: Boolean,
    onPhoneChange: (String) -> Unit,
    onCodeChange: (String) -> Unit,
    onSubmit: () -> Unit,
    submitLoader: (@Composable () -> Unit)?,
    submitLabel: String,
    showPinStatus: Boolean,
    lockRemainingText: String,
    showBackLink: Boolean,
    onBack: (() -> Unit)?,
    showResend: Boolean,
    resendEnabled: Boolean,
    onResend: () -> Unit,
    showCannotReceive: Boolean,
    onCannotReceive: () -> Unit
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 28.dp, vertical = 30.dp)) {
        Text(
            if (isPhoneStep) "Sign in with your phone" else "Enter the 6-digit code",
            color = C_TEXT_PRI, fontSize = 22.sp, fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(4.dp))
        // On the code step the subtitle echoes phoneInput, so the caller must keep it set after
        // leaving the phone step.
        Text(
            if (isPhoneStep) "We'll text you a one-time code." else "Sent to $phoneInput",
            color = C_TEXT_SEC, fontSize = 14.sp
        )
        Spacer(Modifier.height(24.dp))
        // One colour set is shared by both fields so that the two steps look the same.
        val fieldColors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = C_TEXT_PRI, unfocusedTextColor = C_TEXT_PRI,
            focusedContainerColor = C_INPUT, unfocusedContainerColor = C_INPUT,
            focusedBorderColor = C_ACCENT_A, unfocusedBorderColor = C_INPUT_BORD,
            focusedLabelColor = C_ACCENT_A, unfocusedLabelColor = C_TEXT_SEC, cursorColor = C_ACCENT_A
        )
        // Only one field exists at a time: the phone field gets the phone keypad and the code
        // field a numeric password keyboard.
        if (isPhoneStep) {
            OutlinedTextField(
                value = phoneInput, onValueChange = onPhoneChange, label = { Text("Phone number") },
                singleLine = true, enabled = !isSubmitting, shape = RoundedCornerShape(14.dp), colors = fieldColors,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), modifier = Modifier.fillMaxWidth()
            )
        } else {
            OutlinedTextField(
                value = codeInput, onValueChange = onCodeChange, label = { Text("OTP code") },
                singleLine = true, enabled = !isSubmitting, shape = RoundedCornerShape(14.dp), colors = fieldColors,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword), modifier = Modifier.fillMaxWidth()
            )
        }
        if (showPinStatus) {
            Spacer(Modifier.height(12.dp))
            // lockRemainingText is appended directly, so the caller supplies its own leading space
            // or punctuation, and an empty string leaves just the headline.
            Text("Too many failed attempts$lockRemainingText", color = C_ERROR, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
        if (errorMessage != null) {
            Spacer(Modifier.height(12.dp))
            // The error box spans the full width, with a 10% tint of the error colour behind the
            // text.
            Text(
                errorMessage,
                Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(C_ERROR.copy(alpha = 0.1f))
                    .padding(horizontal = 14.dp, vertical = 11.dp),
                color = C_ERROR, fontSize = 13.sp
            )
        }
        Spacer(Modifier.height(20.dp))
        // Disabled while a request runs or the lock status shows, so a locked user cannot submit
        // even with a filled field.
        Button(
            onClick = onSubmit,
            enabled = !isSubmitting && !showPinStatus,
            modifier = Modifier.fillMaxWidth().height(54.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = C_BTN_BG, contentColor = C_BTN_TXT,
                disabledContainerColor = C_BTN_BG.copy(alpha = 0.45f), disabledContentColor = C_BTN_TXT
            )
        ) {
            // A non-null submitLoader replaces the label entirely.
            if (submitLoader != null) submitLoader() else Text(submitLabel, fontWeight = FontWeight.Bold)
        }
        // The link area and its spacer appear only when at least one link is wanted.
        if (showBackLink || showResend || showCannotReceive) {
            Spacer(Modifier.height(8.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Back needs both the flag and a handler; with SpaceBetween, a lone Resend sits at
                // the left edge, and with both present Back sits left and Resend right.
                if (showBackLink && onBack != null) TextButton(onClick = onBack) { Text("Back", color = C_TEXT_SEC) }
                if (showResend) {
                    // Resend stays visible in the accent colour but ignores taps while
                    // resendEnabled is false.
                    TextButton(onClick = onResend, enabled = resendEnabled) { Text("Resend", color = C_ACCENT_A) }
                }
            }
            // Centred on its own line below the Back and Resend row.
            if (showCannotReceive) {
                TextButton(onClick = onCannotReceive, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                    Text("Cannot receive OTP", color = C_TEXT_SEC)
                }
            }
        }
    }
}

/** A read-only field that opens a menu: shows the value, or the placeholder while it is empty. */
@Composable
fun AuthSelectField(value: String, placeholder: String, onClick: () -> Unit) {
    // clip comes before background and border so both follow the rounded corners, and padding
    // comes after clickable so the whole padded row takes taps.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(C_INPUT)
            .border(1.dp, C_INPUT_BORD, RoundedCornerShape(12.dp)).clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An empty value shows the placeholder in the secondary colour, and weight(1f) keeps the
        // arrow at the right edge.
        Text(
            value.ifEmpty { placeholder }, Modifier.weight(1f),
            color = if (value.isEmpty()) C_TEXT_SEC else C_TEXT_PRI, fontSize = 14.sp
        )
        Icon(Icons.Default.KeyboardArrowDown, null, Modifier.size(18.dp), tint = C_TEXT_SEC)
    }
}
