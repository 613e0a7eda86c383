/*
 * Sends a session heartbeat with the rider id and token, plus the app version name, code and key
 * that LocationHelper reports for "riderone".
 */
package com.example.riderone

import android.content.Context
import com.example.riderone.api.RiderApiService
import com.example.riderone.api.SessionHeartbeatRequest
import com.example.riderone.api.SessionHeartbeatResponse

internal suspend fun sendSessionHeartbeat(
    riderId: String,
    token: String,
    context: Context
): SessionHeartbeatResponse {
    // Network errors are not handled here and reach the caller.
    return RiderApiService.api.sessionHeartbeat(
        SessionHeartbeatRequest(
            riderId = riderId,
            token = token,
            appVersionName = LocationHelper.getAppVersionInfo(context, "riderone").versionName,
            appVersionCode = LocationHelper.getAppVersionInfo(context, "riderone").versionCode,
            appKey = LocationHelper.getAppVersionInfo(context, "riderone").appKey
        )
    )
}
