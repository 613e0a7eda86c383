package com.example.riderone.api

/** What the in-app update dialog shows; built from AppUpdateConfigResponse, not read from JSON. */
data class AppUpdatePrompt(
    val message: String,
    val apkUrl: String,
    val latestVersionName: String,
    val latestVersionCode: Int,
    val currentVersionName: String
)
