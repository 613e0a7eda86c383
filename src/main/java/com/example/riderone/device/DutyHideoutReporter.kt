package com.example.riderone.device

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.example.riderone.api.DutyHideoutReportRequest
import com.example.riderone.api.RiderApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object DutyHideoutReporter {

    private const val TAG = "DutyHideout"
    private const val APP_KEY = "riderone"

    // Set while a report is being sent, so only one request runs at a time
    @Volatile
    internal var inFlight = false

    /**
     * Sends at most one pending report; it returns without work when nothing is stored or a send
     * is in flight. Synchronized, so two callers can't both pass the check before inFlight is set.
     */
    @Synchronized
    fun flush(context: Context) {
        // The application context keeps the coroutine from holding an Activity.
        val appContext = context.applicationContext
        if (inFlight) return
        val pending = DutyHideoutStore.pending(appContext) ?: return
        // Cleared in finally, so after a rejection or exception the next flush can retry.
        inFlight = true
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val req = DutyHideoutReportRequest(
                    employeeId = pending.employeeId,
                    token = pending.token,
                    appKey = APP_KEY,
                    incidentId = pending.incidentId,
                    kind = pending.kind,
                    gpsOff = if (pending.gpsOff) 1 else 0,
                    internetOff = if (pending.internetOff) 1 else 0,
                    developerOn = if (pending.developerOptionsOn) 1 else 0,
                    startedAt = DutyHideoutStore.formatIst(pending.startedAtMs),
                    endedAt = DutyHideoutStore.formatIst(pending.endedAtMs),
                    durationSec = pending.durationSeconds,
                )
                val response = RiderApiService.api.reportDutyHideout(req)
                if (response.success) {
                    // The record is cleared only on success; failures keep it pending.
                    DutyHideoutStore.clear(appContext)
                    // The acknowledgement runs on the main thread, after the record is cleared.
                    Handler(Looper.getMainLooper()).post {
                        DeviceStateGuard.onHideoutAck(appContext)
                    }
                } else {
                    Log.w(TAG, "Hideout report rejected: ${response.message}")
                }
            } catch (e: Exception) {
                Log.w(TAG, "Hideout report failed", e)
            } finally {
                inFlight = false
            }
        }
    }
}
