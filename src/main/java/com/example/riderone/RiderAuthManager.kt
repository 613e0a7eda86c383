package com.example.riderone

import android.content.Context
import androidx.core.content.edit

/**
 * Phone sign-in state, kept in the rider auth prefs (so logout clears it too): the bearer token from
 * OTP verification, and the exit (reset session) id a "cannot receive OTP" report refers to.
 */
object RiderAuthManager {
    private const val KEY_PHONE_TOKEN = "phone_auth_token"
    private const val KEY_ACTIVE_EXIT_ID = "active_exit_id"
    private const val KEY_REPORTED_EXITS = "reported_exit_ids"

    // RetrofitClient's interceptor has no Context of its own.
    @Volatile private var appContext: Context? = null

    fun savePhoneAuthSession(context: Context, token: String) {
        appContext = context.applicationContext
        getPrefs(context).edit { putString(KEY_PHONE_TOKEN, token) }
    }

    fun getPhoneAuthToken(): String? = appContext?.let { getPrefs(it).getString(KEY_PHONE_TOKEN, null) }

    fun getActiveExitId(context: Context): String? = getPrefs(context).getString(KEY_ACTIVE_EXIT_ID, null)

    fun clearActiveExitId(context: Context) = getPrefs(context).edit { remove(KEY_ACTIVE_EXIT_ID) }

    fun clearReportedExits(context: Context) = getPrefs(context).edit { remove(KEY_REPORTED_EXITS) }
}
