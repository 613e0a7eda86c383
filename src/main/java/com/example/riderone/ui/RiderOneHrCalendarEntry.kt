/*
 * Holds one dated calendar record: year, month, day, a status string and optional remarks.
 */
package com.example.riderone.ui

data class RiderOneHrCalendarEntry(
        val year: Int,
        val month: Int,
        val day: Int,
        val status: String,
        val remarks: String?
)
