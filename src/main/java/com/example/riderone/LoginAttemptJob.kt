package com.example.riderone

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.riderone.api.RiderLoginResponse

/**
 * Plain attempt: calls attemptLogin with forceLogin = false and no forceLogoutReason,
 * passing every state holder through unchanged.
 */
suspend fun loginAttemptJob(
    onLoginSuccess: (RiderLoginResponse, Boolean) -> Unit,
    isLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    context: Context,
    mobile: MutableState<String>,
    accessCode: MutableState<String>,
    rememberMe: MutableState<Boolean>,
    showForceDialog: MutableState<Boolean>,
) {
    attemptLogin(
        onLoginSuccess,
        isLoading,
        error,
        context,
        mobile,
        accessCode,
        rememberMe,
        showForceDialog,
        forceLogin = false,
    )
}
