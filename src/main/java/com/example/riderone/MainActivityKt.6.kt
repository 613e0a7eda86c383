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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DevicesOther
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private val C_INPUT        = Color(0xFFF3F4FB)
private val C_INPUT_BORD   = Color(0xFFDDE2F0)
private val C_ACCENT_A     = Color(0xFFFF6B2C)
private val C_TEXT_PRI     = Color(0xFF1A1F35)
private val C_TEXT_SEC     = Color(0xFF6B7A9E)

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
    REASONS: List<String>,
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
    // This function holds no state of its own. The dropdown, the reason, the verifying flag and
    // the error all go through the callbacks passed in.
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
                // The icon is decorative, so it has no content description. The title text beside
                // it carries the meaning.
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
            val fs = RoundedCornerShape(12.dp)
            // Because enabled is false, only the disabled* colors are ever drawn. The focused and
            // unfocused entries never show.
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
                shape            = fs,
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
            // Open state is held by the caller. Tapping outside or choosing an item both set it
            // back to false.
            DropdownMenu(
                expanded         = showDropdown,
                onDismissRequest = { onShowDropdownChange(false) },
                containerColor   = Color(0xFFF8F9FF)
            ) {
                // The selected item is matched by string equality. A selectedReason that is not in
                // REASONS highlights no row.
                REASONS.forEachIndexed { index, reason ->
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
                    // Dividers go only between items. For example, three reasons give two
                    // dividers, and an empty list draws nothing.
                    if (index < REASONS.lastIndex) {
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
                // Cancel calls onOtpCancelled directly, with no check, so it stays usable while a
                // verification is running.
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
                        // The coroutine outlives this click, so the suspend call never blocks the
                        // UI thread. The reason string is passed in the otp position, and the
                        // returned Pair is not read here.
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
