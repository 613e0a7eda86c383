package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * Sent before login, so it carries no session: only the app and its installed version.
 */
data class AppUpdateConfigRequest(
    @SerializedName("app_key") val appKey: String,
    @SerializedName("version_code") val versionCode: Int
)
