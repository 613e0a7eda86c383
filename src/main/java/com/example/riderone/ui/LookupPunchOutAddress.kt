/*
 * Resolves coordinates to an address by passing them, nullable as given, straight to
 * LocationHelper.getAddressFromLatLon.
 */
package com.example.riderone.ui

import android.content.Context
import com.example.riderone.LocationHelper

suspend fun lookupPunchOutAddress(context: Context, lat: Double?, lon: Double?): String? {
    return LocationHelper.getAddressFromLatLon(context, lat, lon)
}
