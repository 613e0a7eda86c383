/*
 * Looks up a street address for the location by passing its latitude and longitude to
 * LocationHelper, and the result may be null.
 */
package com.example.riderone.ui

import android.content.Context
import android.location.Location

import com.example.riderone.LocationHelper

class MarkVisitAddressCall(
    private val context: Context,
    private val location: Location,
) {
    suspend fun invoke(): String? = LocationHelper.getAddressFromLatLon(
        context,
        location.latitude,
        location.longitude,
    )
}
