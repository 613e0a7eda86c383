package com.example.riderone

import android.content.Context
import androidx.core.content.edit

/** Locks phone sign-in for LOCK_MINUTES after MAX_FAILED_ATTEMPTS failed attempts. */
object PinLockManager {
    private const val PREFS = "rider_pin_lock"
    private const val KEY_FAILED = "failed_attempts"
    private const val KEY_LOCKED_UNTIL = "locked_until_ms"
    private const val MAX_FAILED_ATTEMPTS = 3
    private const val LOCK_MINUTES = 30L

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Ends a lock whose time is up, with its failure count. */
    fun syncLockState(context: Context) {
        val until = prefs(context).getLong(KEY_LOCKED_UNTIL, 0L)
        if (until in 1..System.currentTimeMillis()) prefs(context).edit { remove(KEY_LOCKED_UNTIL); remove(KEY_FAILED) }
    }

    fun isLocked(context: Context): Boolean = getLockRemainingMs(context) != null

    /** Milliseconds left on the lock (the login card shows them as minutes), null when not locked. */
    fun getLockRemainingMs(context: Context): Long? {
        val left = prefs(context).getLong(KEY_LOCKED_UNTIL, 0L) - System.currentTimeMillis()
        return left.takeIf { it > 0 }
    }

    fun recordFailedAttempt(context: Context) {
        syncLockState(context)
        val failed = prefs(context).getInt(KEY_FAILED, 0) + 1
        prefs(context).edit {
            putInt(KEY_FAILED, failed)
            if (failed >= MAX_FAILED_ATTEMPTS) putLong(KEY_LOCKED_UNTIL, System.currentTimeMillis() + LOCK_MINUTES * 60_000L)
        }
    }
}
