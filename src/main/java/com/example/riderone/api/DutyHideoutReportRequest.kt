package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * Flags are 0/1; startedAt and endedAt are IST date-time strings.
 */
data class DutyHideoutReportRequest(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("token") val token: String,
    @SerializedName("app_key") val appKey: String,
    @SerializedName("incident_id") val incidentId: String,
    @SerializedName("kind") val kind: String,
    @SerializedName("gps_off") val gpsOff: Int,
    @SerializedName("internet_off") val internetOff: Int,
    @SerializedName("developer_on") val developerOn: Int,
    @SerializedName("started_at") val startedAt: String,
    @SerializedName("ended_at") val endedAt: String,
    @SerializedName("duration_sec") val durationSec: Long
)
