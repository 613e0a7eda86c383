package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so AppUpdateConfigResponse() means "no update known". A relative
 * apk_url is resolved against the API base URL.
 */
data class AppUpdateConfigResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("message") val message: String? = null,
    @SerializedName("latest_version_code") val latestVersionCode: Int? = null,
    @SerializedName("latest_version_name") val latestVersionName: String? = null,
    @SerializedName("min_supported_version_code") val minSupportedVersionCode: Int? = null,
    @SerializedName("apk_url") val apkUrl: String? = null
)
