/*
 * Reads the installed version code from the context and asks AppUpdateService for the update
 * config for that code.
 */
package com.example.riderone

import android.content.Context
import com.example.riderone.api.AppUpdateConfigResponse
import com.example.riderone.api.AppUpdateService

internal suspend fun fetchAppUpdateConfig(context: Context): AppUpdateConfigResponse {
    val versionCode = AppUpdateService.installedVersionCode(context)
    return AppUpdateService.fetch(versionCode)
}
