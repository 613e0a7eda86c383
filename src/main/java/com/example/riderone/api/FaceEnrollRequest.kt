/*
 * Request body for face enrollment, sending employee_id and token with a selfie_path.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class FaceEnrollRequest(
    @SerializedName("employee_id") val employeeId: String,
    @SerializedName("token") val token: String,
    @SerializedName("selfie_path") val selfiePath: String
)
