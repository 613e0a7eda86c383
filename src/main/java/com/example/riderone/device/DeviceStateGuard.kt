package com.example.riderone.device

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.example.riderone.location.TravelTrackingService
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Watches GPS, internet and Developer options while a rider is logged in and publishes the alert
 * the DeviceStateAlertDialog shows. A wrong condition during a duty session is a duty hideout: it
 * is stored when it clears and the app stays locked until the server has received it.
 */
object DeviceStateGuard {

    private const val RECHECK_MS = 5_000L

    private val _uiAlert = MutableStateFlow<DeviceStateSnapshot?>(null)
    val uiAlert: StateFlow<DeviceStateSnapshot?> = _uiAlert

    @Volatile
    private var loggedIn = false
    private var watched: Context? = null
    private var lastGpsOn = true
    private val handler = Handler(Looper.getMainLooper())
    private var appContext: Context? = null

    private val recheck = object : Runnable {
        override fun run() {
            appContext?.let(::refresh)
        }
    }

    // Location and connectivity changes re-check at once; Developer options on the timer and on resume.
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            refresh(context)
        }
    }

    fun sync(context: Context, loggedIn: Boolean = false, clearLatestLocation: Boolean = true) {
        // No latest location is kept by the guard, so clearLatestLocation changes nothing here.
        this.loggedIn = loggedIn
        // Logging out drops an open incident; a closed one still waits for the server.
        if (!loggedIn) DutyHideoutStore.saveOpen(context, null)
        refresh(context)
    }

    fun refresh(context: Context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post { refresh(context) }
            return
        }
        val app = context.applicationContext
        appContext = app
        watch(app)
        handler.removeCallbacks(recheck)

        val gpsOn = runCatching { app.getSystemService(LocationManager::class.java)!!.isLocationEnabled }.getOrDefault(true)
        @Suppress("DEPRECATION")
        val internetOn = app.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true
        val developerOn =
            Settings.Global.getInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0

        if (!loggedIn) {
            _uiAlert.value = null
            return
        }
        if (lastGpsOn && !gpsOn) DeviceStatusReporter.reportFromStoredSession(app)
        lastGpsOn = gpsOn

        trackHideout(app, gpsOn, internetOn, developerOn)
        val open = DutyHideoutStore.open(app) != null
        val pending = DutyHideoutStore.pending(app) != null
        if (pending && internetOn) DutyHideoutReporter.flush(app)

        _uiAlert.value = DeviceStateSnapshot(
            gpsOn = gpsOn,
            internetOn = internetOn,
            developerOptionsOn = developerOn,
            hideoutLocked = open || pending,
            waitingForServer = pending,
        )
        handler.postDelayed(recheck, RECHECK_MS)
    }

    /** Called once the server has received the pending hideout. */
    fun onHideoutAck(context: Context) {
        refresh(context)
    }

    private fun trackHideout(app: Context, gpsOn: Boolean, internetOn: Boolean, developerOn: Boolean) {
        val wrong = !gpsOn || !internetOn || developerOn
        val open = DutyHideoutStore.open(app)
        val now = System.currentTimeMillis()
        if (wrong) {
            // Only a duty session (rider id and token stored for tracking) can be reported.
            val session = TravelTrackingService.readDutySession(app) ?: return
            val started = open ?: DutyHideoutStore.Hideout(
                employeeId = session.employeeId,
                token = session.token,
                incidentId = UUID.randomUUID().toString(),
                kind = "",
                gpsOff = false,
                internetOff = false,
                developerOptionsOn = false,
                startedAtMs = now,
            )
            val gpsOff = started.gpsOff || !gpsOn
            val internetOff = started.internetOff || !internetOn
            val developer = started.developerOptionsOn || developerOn
            DutyHideoutStore.saveOpen(
                app,
                started.copy(
                    gpsOff = gpsOff,
                    internetOff = internetOff,
                    developerOptionsOn = developer,
                    kind = kindOf(gpsOff, internetOff, developer),
                )
            )
        } else if (open != null) {
            val closed = open.copy(endedAtMs = now, durationSeconds = (now - open.startedAtMs) / 1000)
            // A hideout not yet received by the server absorbs the new one.
            val previous = DutyHideoutStore.pending(app)
            val record = previous?.let {
                val gpsOff = it.gpsOff || closed.gpsOff
                val internetOff = it.internetOff || closed.internetOff
                val developer = it.developerOptionsOn || closed.developerOptionsOn
                it.copy(
                    gpsOff = gpsOff,
                    internetOff = internetOff,
                    developerOptionsOn = developer,
                    kind = kindOf(gpsOff, internetOff, developer),
                    endedAtMs = closed.endedAtMs,
                    durationSeconds = it.durationSeconds + closed.durationSeconds,
                )
            } ?: closed
            DutyHideoutStore.save(app, record)
            DutyHideoutStore.saveOpen(app, null)
        }
    }

    private fun kindOf(gpsOff: Boolean, internetOff: Boolean, developerOn: Boolean): String =
        listOfNotNull(
            "gps_off".takeIf { gpsOff },
            "internet_off".takeIf { internetOff },
            "developer_options_on".takeIf { developerOn },
        ).joinToString(",")

    private fun watch(app: Context) {
        if (watched === app) return
        watched = app
        val filter = IntentFilter().apply {
            addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
            addAction(LocationManager.MODE_CHANGED_ACTION)
            @Suppress("DEPRECATION")
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }
        ContextCompat.registerReceiver(app, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }
}
