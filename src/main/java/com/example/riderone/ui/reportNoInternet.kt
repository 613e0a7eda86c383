/*
 * Reports a failed, non-review outcome with a fixed no-connection message.
 */
package com.example.riderone.ui

internal fun reportNoInternet(onResult: (Boolean, Boolean, String?) -> Unit) {
    onResult(false, false, "No internet connection. Check your network and retry.")
}
