/*
 * Each record is held as a Gson JSON string in one private preferences file, with one key for the
 * open incident and one for the pending incident. Writes use apply, so a read right after a write
 * already sees the new value in memory. At most one record of each kind exists, because every save
 * overwrites its key.
 */
package com.example.riderone.device

import android.content.Context
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Keeps duty hideout incidents in preferences: the one still open (a device condition is wrong)
 * and the closed one waiting to be reported.
 */
object DutyHideoutStore {

    /**
     * endedAtMs and durationSeconds stay 0 while the incident is open; the guard fills them in
     * when it closes the incident.
     */
    data class Hideout(
        val employeeId: String,
        val token: String,
        val incidentId: String,
        val kind: String,
        val gpsOff: Boolean,
        val internetOff: Boolean,
        val developerOptionsOn: Boolean,
        val startedAtMs: Long,
        val endedAtMs: Long = 0L,
        val durationSeconds: Long = 0L,
    )

    private const val PREFS = "riderone_duty_hideout"
    private const val KEY_OPEN = "open"
    private const val KEY_PENDING = "pending"
    private val gson = Gson()

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Returns null when the key is absent or its JSON fails to parse, so a corrupt record reads as
     * no incident.
     */
    private fun read(context: Context, key: String): Hideout? =
        prefs(context).getString(key, null)?.let { runCatching { gson.fromJson(it, Hideout::class.java) }.getOrNull() }

    fun open(context: Context): Hideout? = read(context, KEY_OPEN)

    /**
     * A null hideout stores a null string, which SharedPreferences treats as removing the key, so
     * open() then returns null.
     */
    fun saveOpen(context: Context, hideout: Hideout?) {
        prefs(context).edit().putString(KEY_OPEN, hideout?.let(gson::toJson)).apply()
    }

    fun pending(context: Context): Hideout? = read(context, KEY_PENDING)

    /**
     * Replaces any earlier pending record, so merging has to happen before this call, as the guard
     * does when it closes an incident.
     */
    fun save(context: Context, hideout: Hideout) {
        prefs(context).edit().putString(KEY_PENDING, gson.toJson(hideout)).apply()
    }

    /**
     * Removes only the pending record and leaves an open incident untouched.
     */
    fun clear(context: Context) {
        prefs(context).edit().remove(KEY_PENDING).apply()
    }

    /**
     * Formats epoch milliseconds in the Asia/Kolkata zone (UTC+5:30), so 0 gives "1970-01-01
     * 05:30:00". A new SimpleDateFormat is built on each call, so no formatter instance is shared
     * between threads.
     */
    fun formatIst(ms: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("Asia/Kolkata") }
            .format(Date(ms))
}
