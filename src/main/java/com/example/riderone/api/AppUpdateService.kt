package com.example.riderone.api

import android.content.Context
import com.example.riderone.BuildConfig
import okhttp3.HttpUrl.Companion.toHttpUrl

/** Update config from the same server as RiderAuthApi; fetch never throws (offline means no update). */
object AppUpdateService {
    fun installedVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toInt()

    fun installedVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

    /** Absolute URLs pass through; relative ones resolve against the API base URL; null if neither. */
    fun resolveUrl(url: String?): String? =
        url?.trim()?.takeIf { it.isNotEmpty() }?.let { BuildConfig.API_BASE_URL.toHttpUrl().resolve(it)?.toString() }

    suspend fun fetch(versionCode: Int): AppUpdateConfigResponse =
        runCatching { RiderApiService.api.getAppUpdateConfig(AppUpdateConfigRequest("riderone", versionCode)) }
            .getOrElse { AppUpdateConfigResponse() }
}
