/*
 * Runs a login attempt with forceLogin set to false and no forced-logout reason, handing the
 * caller's success callback and state holders to attemptLogin as they are.
 */
package com.example.riderone

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.riderone.api.RiderLoginResponse

suspend fun loginAttemptRetryJob(
    onLoginSuccess: (RiderLoginResponse, Boolean) -> Unit,
    isLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    context: Context,
    mobile: MutableState<String>,
    accessCode: MutableState<String>,
    rememberMe: MutableState<Boolean>,
    showForceDialog: MutableState<Boolean>,
) {
    // Passes the same arguments and flags as loginAttemptJob.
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
