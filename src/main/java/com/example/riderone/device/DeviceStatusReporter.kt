/*
 * Looks up the stored duty session and, when one exists, logs its employee id and force flag on an
 * IO coroutine.
 */
package com.example.riderone.device

import android.content.Context
import android.util.Log
import com.example.riderone.location.TravelTrackingService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object DeviceStatusReporter {

    private const val TAG = "DeviceStatus"

    fun reportFromStoredSession(context: Context, force: Boolean = true) {
        // With no stored session, nothing is launched.
        val session = TravelTrackingService.readDutySession(context) ?: return
        CoroutineScope(Dispatchers.IO).launch {
            Log.d(TAG, "GPS-off status hook employee=${session.employeeId} force=$force")
        }
    }
}
