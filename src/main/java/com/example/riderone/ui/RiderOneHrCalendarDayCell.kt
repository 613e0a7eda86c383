/*
 * Holds one calendar grid cell: the day-of-month number, a status string and optional remarks.
 */
package com.example.riderone.ui

data class RiderOneHrCalendarDayCell(
        val dayNumber: Int,
        val status: String,
        val remarks: String?
)
