package com.example.riderone.ui

import android.content.Context
import android.location.Location

import com.example.riderone.LocationHelper

/**
 * Converts a Location to an address string by passing its latitude and longitude to
 * LocationHelper.getAddressFromLatLon.
 */
suspend fun resolveAddress(context: Context, location: Location): String {
    return LocationHelper.getAddressFromLatLon(
        context,
        location.latitude,
        location.longitude
    )
}
