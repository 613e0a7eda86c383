/*
 * Runs a forced login by calling attemptLogin with forceLogin = true and the current text of
 * forceReason as the logout reason, passing every other state holder unchanged.
 */
package com.example.riderone

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.riderone.api.RiderLoginResponse

suspend fun loginForceAttemptJob(
    forceReason: MutableState<String>,
    onLoginSuccess: (RiderLoginResponse, Boolean) -> Unit,
    isLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    context: Context,
    mobile: MutableState<String>,
    accessCode: MutableState<String>,
    rememberMe: MutableState<Boolean>,
    showForceDialog: MutableState<Boolean>,
) {
    // forceReason is read once here, so edits made after this call starts do not reach this
    // attempt.
    attemptLogin(
        onLoginSuccess,
        isLoading,
        error,
        context,
        mobile,
        accessCode,
        rememberMe,
        showForceDialog,
        forceLogin = true,
        forceLogoutReason = forceReason.value,
    )
}
