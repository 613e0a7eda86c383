/*
 * Gson request body that sends the employee id, token and link id under snake_case JSON keys.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class StartLinkWatcherRequest(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("token") val token: String,
    @SerializedName("link_id") val linkId: String
)
