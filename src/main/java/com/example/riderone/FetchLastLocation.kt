/*
 * Delegates to LocationHelper for the device's last location, which may be null.
 */
package com.example.riderone

import android.content.Context
import android.location.Location

private fun fetchLastLocation(context: Context): Location? {
    return LocationHelper.getLastLocation(context)
}
