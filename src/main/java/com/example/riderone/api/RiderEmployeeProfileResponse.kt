/*
 * Holds the JSON reply of getEmployeeProfile: a required success flag plus optional profile fields
 * and a message.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * Gson maps each alternate key onto the same property, and when a reply holds several of them the
 * last one parsed wins.
 */
data class RiderEmployeeProfileResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("photo_path") val photoPath: String? = null,
    @SerializedName(value = "mobile_no", alternate = ["mobile", "phone", "phone_no"]) val mobileNo: String? = null,
    @SerializedName(value = "date_of_birth", alternate = ["dob", "birth_date"]) val dateOfBirth: String? = null,
    @SerializedName("zone") val zone: String? = null,
    @SerializedName(value = "department", alternate = ["dept"]) val department: String? = null,
    @SerializedName(value = "position", alternate = ["designation"]) val position: String? = null,
    @SerializedName("message") val message: String? = null
)
