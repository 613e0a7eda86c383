/*
 * Returns LocationHelper's last known location for the context, which may be null.
 */
package com.example.riderone.ui

import android.content.Context
import android.location.Location
import com.example.riderone.LocationHelper

private fun lastKnownLocation(context: Context): Location? {
    return LocationHelper.getLastLocation(context)
}
