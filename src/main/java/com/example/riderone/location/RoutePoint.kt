/*
 * Holds one location sample: a latitude, a longitude and a time value.
 */
package com.example.riderone.location

/**
 * Equal fields make equal points, as this is a data class.
 */
data class RoutePoint(
    val latitude: Double,
    val longitude: Double,
    val timeMs: Long
)
