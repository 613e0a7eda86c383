package com.example.riderone

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

val C_TEXT_SEC      = Color(0xFF6B7A9E)

fun onEmailChanged(state: MutableState<String>, state1: MutableState<String?>, it: String) {
    // Any edit clears the shown error so a stale message doesn't stay up while the user retypes.
    setEmail(state, it)
    setError(state1, null)
}

fun moveFocusDown(manager: FocusManager) {
    manager.moveFocus(FocusDirection.Down)
}

fun onPasswordChanged(state: MutableState<String>, state1: MutableState<String?>, it: String) {
    setPassword(state, it)
    setError(state1, null)
}

@Composable
fun PasswordVisibilityToggle(state: MutableState<Boolean>) {
    // The click lambda is remembered with no keys, so it keeps the first state object passed in.
    // It reads the value at click time, so each click still flips the current setting.
    IconButton(onClick = remember { { setPasswordVisible(state, !isPasswordVisible(state)) } }) {
        // The icon shows the action a tap will take: hide when visible, show when hidden.
        val vector = if (isPasswordVisible(state)) Icons.Default.VisibilityOff else Icons.Default.Visibility
        Icon(
            imageVector = vector,
            contentDescription = "Toggle visibility",
            modifier = Modifier.size(20.dp),
            tint = C_TEXT_SEC
        )
    }
}

fun onLoginClick(
    manager: FocusManager,
    scope: CoroutineScope,
    state: MutableState<String>,
    state1: MutableState<String>,
    state2: MutableState<Boolean>,
    function: Function2<Any?, Any?, Unit>,
    state3: MutableState<Boolean>,
    context: Context,
    state4: MutableState<String?>,
    state5: MutableState<String?>
) {
    // Focus is cleared on every click, even when the guard below skips the submit, so the keyboard
    // closes either way.
    manager.clearFocus()
    // Only submit when both fields are filled and no login is already running
    if (!getEmail(state).isBlank() && !getPassword(state1).isBlank() && !isLoading(state2)) {
        // The submit runs in the caller's scope, so this handler returns at once and the work
        // stops if that scope is cancelled.
        scope.launch {
            submitLogin(function, state2, state3, context, state, state1, state4, state5)
        }
    }
}

fun onCheckedChange(state: MutableState<Boolean>, z: Boolean) {
    setChecked(state, z)
}

fun toggleChecked(state: MutableState<Boolean>) {
    setChecked(state, !isChecked(state))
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
    Surface(
        modifier = Modifier
            .fillMaxWidth(0.92f)
            .clip(RoundedCornerShape(24.dp)),
        color = Color(0xFFFFFFFF),

    ) {
        loginCardContent(
            state, state1, list, scope, context, function, state2, state3, state4, state5, state6, state7
        )
    }
}
