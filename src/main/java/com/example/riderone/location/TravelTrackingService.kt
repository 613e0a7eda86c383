/*
 * onCreate raises the foreground notification, requests GPS fixes every 5 s and schedules the
 * one-minute batch timer. onStartCommand then loads the session, which configureTrackingSession
 * must have stored first or the service stops. Every fix goes into the points buffer, and fixes
 * that pass the mock and accuracy checks also extend the daily distance persisted by the
 * companion. All buffer changes happen on the main looper; only the upload runs on an IO
 * coroutine.
 */
package com.example.riderone.location

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.example.riderone.LocationHelper
import com.example.riderone.api.RiderApiService
import com.example.riderone.api.TravelTrackBatchRequest
import com.example.riderone.api.TravelTrackPoint
import java.time.LocalDate
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Foreground service that records the rider's fixes while on duty: today's distance (kept in
 * preferences, per date) and batches of points sent to the server every minute.
 */
class TravelTrackingService : Service(), LocationListener {

    /**
     * Credentials read back from preferences; sessionId is 0 when none was stored.
     */
    data class DutySession(val employeeId: String, val sessionId: Int, val token: String)

    /**
     * Main-looper handler for the batch timer and for applying upload results, so points and
     * sending are only touched on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Uploads run here; SupervisorJob keeps one failed call from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Fixes waiting for upload, oldest first, capped at MAX_BUFFERED_POINTS.
     */
    private val points = ArrayList<TravelTrackPoint>()
    /**
     * True while a batch is in flight, so a tick that arrives meanwhile sends nothing.
     */
    private var sending = false
    // Logout clears the stored session before the service stops, so the last batch goes with this one.
    private var session: DutySession? = null

    /**
     * Re-posts itself every BATCH_INTERVAL_MS after each send attempt, whether the attempt sent
     * anything or not.
     */
    private val batchTick = object : Runnable {
        override fun run() {
            sendBatch()
            handler.postDelayed(this, BATCH_INTERVAL_MS)
        }
    }

    /**
     * Returning null means clients cannot bind; the service is only started and stopped.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val manager = getSystemService(NotificationManager::class.java)!!
        // Creating a channel that already exists is a no-op, so repeated service starts do not
        // duplicate it.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Duty tracking", NotificationManager.IMPORTANCE_LOW)
        )
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(applicationInfo.icon)
            .setContentTitle("RiderOne")
            .setContentText("Tracking travel while on duty")
            .setOngoing(true)
            .build()
        // Must run soon after startForegroundService in start(), or the system stops the app. The
        // location type keeps GPS access while the app is in the background.
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        // Without location permission requestLocationUpdates throws SecurityException; the service
        // then stops before the batch timer is ever posted.
        try {
            // GPS fixes every 5 s with no minimum distance, delivered on the main looper.
            getSystemService(LocationManager::class.java)!!
                .requestLocationUpdates(LocationManager.GPS_PROVIDER, FIX_INTERVAL_MS, 0f, this, Looper.getMainLooper())
        } catch (e: SecurityException) {
            stopSelf()
            return
        }
        // The first batch goes one minute after creation.
        handler.postDelayed(batchTick, BATCH_INTERVAL_MS)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Read again on every start, so a newly configured session replaces the old one.
        // START_STICKY lets the system restart the service, and that restart reads the session
        // again.
        session = readDutySession(this)
        if (session == null) stopSelf()
        return START_STICKY
    }

    override fun onDestroy() {
        // Wrapped so that a failure while removing updates does not skip the timer removal and the
        // final send.
        runCatching { getSystemService(LocationManager::class.java)!!.removeUpdates(this) }
        handler.removeCallbacks(batchTick)
        // Tries one last upload of whatever is still buffered.
        sendBatch()
        super.onDestroy()
    }

    /**
     * Called on the main looper, as requested in onCreate.
     */
    override fun onLocationChanged(location: Location) {
        val mocked = LocationHelper.isMockLocation(location)
        // Mocked or not, every fix is buffered. Accuracy is null when the fix reports none, and
        // the fix's own timestamp is sent as clientEventMs.
        points += TravelTrackPoint(
            latitude = location.latitude,
            longitude = location.longitude,
            accuracy = if (location.hasAccuracy()) location.accuracy else null,
            isMocked = if (mocked) 1 else 0,
            clientEventMs = location.time
        )
        // Drops the oldest points beyond the cap: with 503 buffered, subList(0, 3) is cleared and
        // the newest 500 remain.
        if (points.size > MAX_BUFFERED_POINTS) points.subList(0, points.size - MAX_BUFFERED_POINTS).clear()
        // Mocked or coarse fixes are sent but do not count towards the distance.
        if (mocked || (location.hasAccuracy() && location.accuracy > MAX_ACCURACY_M)) return
        // A fix that reports no accuracy still counts towards the distance.
        addToToday(this, RoutePoint(location.latitude, location.longitude, location.time))
    }

    private fun sendBatch() {
        // The stored credentials win when present and the copy read at start is the fallback; with
        // neither, nothing is sent.
        val session = readDutySession(this) ?: session ?: return
        if (sending || points.isEmpty()) return
        // A copy is sent while the live list keeps growing.
        val batch = points.toList()
        sending = true
        val version = LocationHelper.getAppVersionInfo(this, APP_KEY)
        scope.launch {
            // A network exception and a false success both count as not sent, so the points stay
            // buffered for the next tick.
            val sent = runCatching {
                RiderApiService.api.sendTravelTrackBatch(
                    TravelTrackBatchRequest(
                        employeeId = session.employeeId,
                        token = session.token,
                        sessionId = session.sessionId,
                        points = batch,
                        appVersionName = version.versionName,
                        appVersionCode = version.versionCode,
                        appKey = version.appKey
                    )
                ).success
            }.getOrDefault(false)
            // Applied back on the main looper. For example, if 12 points were sent while 3 more
            // arrived, a success clears the first 12 and leaves the 3.
            handler.post {
                // Points that arrived meanwhile sit after the batch and stay buffered.
                if (sent) points.subList(0, minOf(batch.size, points.size)).clear()
                // Reset in every case, so the next tick can try again.
                sending = false
            }
        }
    }

    /**
     * Preferences helpers that work without a running service; the credentials and the daily
     * distance share one preferences file.
     */
    companion object {
        private const val PREFS = "riderone_travel_tracking"
        private const val CHANNEL_ID = "travel_tracking"
        private const val NOTIFICATION_ID = 4101
        private const val APP_KEY = "riderone"
        private const val FIX_INTERVAL_MS = 5_000L
        private const val BATCH_INTERVAL_MS = 60_000L
        private const val MAX_BUFFERED_POINTS = 500
        /**
         * Fixes whose reported accuracy exceeds this many metres are left out of the distance.
         */
        private const val MAX_ACCURACY_M = 50f

        private fun prefs(context: Context) =
            context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        /**
         * Must run before start(), because onStartCommand stops the service when no session is
         * stored.
         */
        fun configureTrackingSession(context: Context, riderId: String, sessionId: Int, token: String) {
            prefs(context).edit()
                .putString("employee_id", riderId)
                .putInt("session_id", sessionId)
                .putString("token", token)
                .apply()
        }

        fun clearTrackingSession(context: Context) {
            // Removes only the credentials; today's distance and last point are kept.
            prefs(context).edit().remove("employee_id").remove("session_id").remove("token").apply()
        }

        /**
         * Null unless both employee_id and token are stored; a missing session_id reads 0.
         */
        fun readDutySession(context: Context): DutySession? {
            val p = prefs(context)
            val employeeId = p.getString("employee_id", null) ?: return null
            val token = p.getString("token", null) ?: return null
            return DutySession(employeeId, p.getInt("session_id", 0), token)
        }

        fun start(context: Context) {
            // The started service has to call startForeground promptly, which onCreate does.
            context.startForegroundService(Intent(context, TravelTrackingService::class.java))
        }

        fun stop(context: Context) {
            // stopService leads to onDestroy, which sends the final batch.
            context.stopService(Intent(context, TravelTrackingService::class.java))
        }

        /**
         * Starts the day at 0 km and forgets the last point, so the next fix only sets a baseline.
         */
        fun resetToday(context: Context) {
            prefs(context).edit()
                .putString("km_date", LocalDate.now().toString())
                .putFloat("km", 0f)
                .remove("last_lat").remove("last_lon").remove("last_time")
                .apply()
        }

        /** Today's tracked distance in km; -1 when nothing was tracked today. */
        fun getTodayKm(context: Context): Double {
            val p = prefs(context)
            // Any stored date other than today means nothing was tracked today, so yesterday's
            // 12.4 km gives -1.0. LocalDate.now() uses the device's default time zone.
            if (p.getString("km_date", null) != LocalDate.now().toString()) return -1.0
            return p.getFloat("km", 0f).toDouble()
        }

        /**
         * Adds the step from the stored last point to this one, then stores this point as the new
         * last point.
         */
        private fun addToToday(context: Context, point: RoutePoint) {
            val p = prefs(context)
            // The reset removes the last point and apply updates memory at once, so a step never
            // spans a date change.
            if (p.getString("km_date", null) != LocalDate.now().toString()) resetToday(context)
            // Coordinates are kept as raw Long bits because SharedPreferences has no Double type;
            // this keeps full precision.
            val last = if (p.contains("last_lat")) {
                RoutePoint(
                    Double.fromBits(p.getLong("last_lat", 0)),
                    Double.fromBits(p.getLong("last_lon", 0)),
                    p.getLong("last_time", 0)
                )
            } else null
            // The first point of a day adds 0 km, and the running total is stored as a Float.
            val km = p.getFloat("km", 0f) + (last?.let { distanceKm(it, point) } ?: 0.0).toFloat()
            p.edit()
                .putFloat("km", km)
                .putLong("last_lat", point.latitude.toRawBits())
                .putLong("last_lon", point.longitude.toRawBits())
                .putLong("last_time", point.timeMs)
                .apply()
        }

        /** Haversine distance. */
        private fun distanceKm(a: RoutePoint, b: RoutePoint): Double {
            // Differences in degrees are converted to radians before the haversine terms are
            // computed.
            val dLat = Math.toRadians(b.latitude - a.latitude)
            val dLon = Math.toRadians(b.longitude - a.longitude)
            val h = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(a.latitude)) * cos(Math.toRadians(b.latitude)) * sin(dLon / 2) * sin(dLon / 2)
            // Uses an Earth radius of 6371 km, so two points 0.001° of latitude apart are about
            // 0.111 km apart.
            return 2 * 6371.0 * asin(sqrt(h))
        }
    }
}
