/*
 * On start-up the app sets the process default time zone to Asia/Kolkata, calls
 * DeviceStateGuard.refresh, and installs an uncaught-exception handler. That handler stores the
 * last crash's trace, thread name and time in private preferences, which the companion helpers
 * read back or wipe.
 */
package com.example.riderone

import android.app.Application
import android.content.Context
import com.example.riderone.device.DeviceStateGuard
import java.util.TimeZone

class RiderOneApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        DeviceStateGuard.refresh(this)
        installCrashHandler()
    }

    private fun installCrashHandler() {
        // The earlier handler is kept so it still runs after saving; if there was none, nothing
        // else runs once the trace is stored.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                val sw = java.io.StringWriter()
                throwable.printStackTrace(java.io.PrintWriter(sw))
                // The trace is capped at 8000 chars and written synchronously, before the previous
                // handler ends the process. Any failure while saving is swallowed so it still runs.
                getSharedPreferences(CRASH_PREFS, MODE_PRIVATE).edit()
                    .putString(KEY_CRASH_TRACE, sw.toString().take(8000))
                    .putString(KEY_CRASH_THREAD, thread.name)
                    .putLong(KEY_CRASH_TIME, System.currentTimeMillis())
                    .commit()
            } catch (_: Throwable) {
            }
            previous?.uncaughtException(thread, throwable)
        }
    }

    companion object {
        const val CRASH_PREFS = "riderone_crash_prefs"
        const val KEY_CRASH_TRACE = "crash_trace"
        const val KEY_CRASH_THREAD = "crash_thread"
        const val KEY_CRASH_TIME = "crash_time"

        /**
         * Returns only the stored trace, or null when none is recorded; the thread and time are
         * not read here.
         */
        fun getLastCrash(context: Context): String? =
            context.getSharedPreferences(CRASH_PREFS, MODE_PRIVATE).getString(KEY_CRASH_TRACE, null)

        fun clearLastCrash(context: Context) {
            // clear removes all three keys, and apply writes the change asynchronously.
            context.getSharedPreferences(CRASH_PREFS, MODE_PRIVATE).edit().clear().apply()
        }
    }
}
