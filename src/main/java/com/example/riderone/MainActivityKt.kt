package com.example.riderone

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import androidx.compose.ui.graphics.Color
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import retrofit2.HttpException

private fun loginErrorMessage(t: Throwable): String = when (t) {
    is UnknownHostException -> "Cannot reach server. Check your internet or DNS."
    is SocketTimeoutException -> "Server timeout. Please try again."
    is SSLException -> "Secure connection failed (SSL). Check device date/time and network."
    is HttpException -> {
        val code = t.code()
        // Only 5xx codes are shown as server errors; every other status, such as 401, is shown as
        // a credential problem.
        when (code) {
            in 500..599 -> "Server error ($code). Please try again shortly."
            else -> "Request failed ($code). Please verify your credentials and try again."
        }
    }
    else -> "Login failed: ${t.localizedMessage ?: "unexpected error"}"
}

private const val AUTH_PREFS = "rider_auth_prefs"
private const val KEY_REMEMBER = "remember_me"
private const val KEY_RIDER_ID = "rider_id"
private const val KEY_RIDER_NAME = "rider_name"
private const val KEY_SESSION_ID = "session_id"
private const val KEY_TOKEN = "token"

private val C_BG_TOP = Color(0xFFFFF5EE)
private val C_BG_BOT = Color(0xFFF4F6FF)
private val C_CARD = Color(0xFFFFFFFF)
private val C_INPUT = Color(0xFFF3F4FB)
private val C_INPUT_BORD = Color(0xFFDDE2F0)
private val C_ACCENT_A = Color(0xFFFF6B2C)
private val C_ACCENT_B = Color(0xFFFFB347)
private val C_TEXT_PRI = Color(0xFF1A1F35)
private val C_TEXT_SEC = Color(0xFF6B7A9E)
private val C_ERROR = Color(0xFFFF4757)
private val C_SUCCESS = Color(0xFF2ECC71)
private val C_DIVIDER = Color(0xFFECEFF8)

private fun getPrefs(context: Context): SharedPreferences {
    return try {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        // The encrypted and plain stores share the AUTH_PREFS file name.
        EncryptedSharedPreferences.create(
            context,
            AUTH_PREFS,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    } catch (_: Exception) {
        // Fall back to plain preferences when the encrypted store can't be opened.
        context.getSharedPreferences(AUTH_PREFS, Context.MODE_PRIVATE)
    }
}

private fun clearAuthPrefsSafely(context: Context) {
    // Each clear is caught on its own, so a failing encrypted store never stops the plain file
    // from being cleared.
    runCatching {
        getPrefs(context).edit {
            clear()
        }
    }
    // Also clear the plain fallback file.
    runCatching {
        context.getSharedPreferences(AUTH_PREFS, Context.MODE_PRIVATE).edit {
            clear()
        }
    }
}

private fun saveSession(context: Context, riderId: String, riderName: String?, sessionId: Int, token: String, rememberMe: Boolean) {
    try {
        getPrefs(context).edit {
            putBoolean(KEY_REMEMBER, rememberMe)
            putString(KEY_RIDER_ID, riderId)
            // A null name is stored as "", so loadSession returns "" rather than null for it.
            putString(KEY_RIDER_NAME, riderName ?: "")
            putInt(KEY_SESSION_ID, sessionId)
            putString(KEY_TOKEN, token)
        }
    } catch (_: Exception) {
        // Wipe both stores first so no stale values survive, then write the whole session to the
        // plain file.
        clearAuthPrefsSafely(context)
        context.getSharedPreferences(AUTH_PREFS, Context.MODE_PRIVATE).edit {
            putBoolean(KEY_REMEMBER, rememberMe)
            putString(KEY_RIDER_ID, riderId)
            putString(KEY_RIDER_NAME, riderName ?: "")
            putInt(KEY_SESSION_ID, sessionId)
            putString(KEY_TOKEN, token)
        }
    }
}

private fun loadSession(context: Context): RiderSession? {
    return try {
        val p = getPrefs(context)
        // Sessions are restored only when remember-me was stored as true; a missing flag reads as
        // false.
        if (!p.getBoolean(KEY_REMEMBER, false)) return null

        val riderId = p.getString(KEY_RIDER_ID, null) ?: ""
        val token = p.getString(KEY_TOKEN, null) ?: ""
        val sessionId = p.getInt(KEY_SESSION_ID, 0)
        // A missing id or token, or a session id that is absent (default 0) or not positive,
        // counts as no saved session.
        if (riderId.isBlank() || token.isBlank() || sessionId <= 0) return null

        RiderSession(
            riderId,
            p.getString(KEY_RIDER_NAME, null),
            sessionId,
            token
        )
    } catch (_: Exception) {
        // Drop stored auth data that can't be read.
        clearAuthPrefsSafely(context)
        null
    }
}

fun isRiderUserLoggedIn(context: Context): Boolean {
    return try {
        val prefs = getPrefs(context)
        val riderId = prefs.getString(KEY_RIDER_ID, null) ?: ""
        val token = prefs.getString(KEY_TOKEN, null) ?: ""
        // Checks only rider id and token; unlike loadSession it ignores the remember-me flag and
        // session id.
        riderId.isNotBlank() && token.isNotBlank()
    } catch (_: Exception) {
        // Treat unreadable auth storage as logged out.
        false
    }
}

private fun clearSession(context: Context) {
    clearAuthPrefsSafely(context)
}

@SuppressLint("HardwareIds")
private fun deviceId(context: Context): String =
    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"

private fun deviceInfo(): String =
    "Android ${Build.VERSION.RELEASE} ${Build.MANUFACTURER} ${Build.MODEL}"
