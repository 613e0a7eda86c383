/*
 * Builds a location ping from the session id, rider id and token, the fix's latitude, longitude
 * and accuracy, the current battery level and the app version details, then sends it to the rider
 * API.
 */
package com.example.riderone

import android.content.Context
import android.location.Location
import com.example.riderone.api.LocationPingRequest
import com.example.riderone.api.LocationPingResponse
import com.example.riderone.api.RiderApiService

internal suspend fun sendLocationPing(
    session: RiderSession,
    loc: Location,
    context: Context,
    appVer: LocationHelper.AppVersionInfo
): LocationPingResponse {
    // The first eight arguments are positional, so their order must match the request
    // constructor's parameter order.
    return RiderApiService.api.sendLocation(
        LocationPingRequest(
            session.sessionId,
            session.riderId,
            session.token,
            loc.latitude,
            loc.longitude,
            loc.accuracy,
            LocationHelper.getBatteryLevel(context),
            0,
            appVersionName = appVer.versionName,
            appVersionCode = appVer.versionCode,
            appKey = appVer.appKey
        )
    )
}
