package com.example.riderone

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ── Palette ──────────────────────────────────────────────
private val C_INPUT       = Color(0xFFF3F4FB)
private val C_INPUT_BORD  = Color(0xFFDDE2F0)
private val C_ACCENT_A    = Color(0xFFFF6B2C)
private val C_TEXT_PRI    = Color(0xFF1A1F35)
private val C_TEXT_SEC    = Color(0xFF6B7A9E)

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
    // The whole full-width Box is the tap target that opens the menu. The field itself stays
    // read-only.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { expandedState.value = true }
    ) {
        // onValueChange does nothing, so typing cannot change the shown code. The value changes
        // only when a menu item is picked.
        RiderTextField(
            value = selectedCodeState.value,
            onValueChange = { },
            label = "Master Code",
            icon = Icons.Default.AccountCircle,
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedState.value) }
        )

        // The menu is anchored to the Box. Dismissing it without a choice keeps the previous
        // selectedCodeState value.
        DropdownMenu(
            expanded = expandedState.value,
            onDismissRequest = { expandedState.value = false },
            shape = RoundedCornerShape(16.dp)
        ) {
            // Each code gets one item, in list order. An empty masterCodes opens a menu with no
            // items, and the selection never changes.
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
    // Tapping outside or pressing back closes the dialog only while no authorization is running.
    // While isAuthorizing is true, the dialog stays open.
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
            EPCButton(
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
            EPCButton(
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
 * Runs the login in a coroutine on coroutineScope and returns without waiting. Any Exception
 * thrown by doLoginRequest or handleLoginRequestResult is reported through setLoginError in red. A
 * null exception message is shown as "Unknown error".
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
            // This runs only after doLoginRequest has returned normally. If that call throws,
            // control skips straight to the catch block.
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

/**
 * A single-line outlined field with the accent palette. isPassword masks the input, and imeAction
 * defaults to Next.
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
    // Both the Done and the Next keyboard actions call onDone. So the choice of imeAction changes
    // only the key shown, not what happens when it is pressed.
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
