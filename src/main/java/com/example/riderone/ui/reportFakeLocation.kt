/*
 * Reports a failed, non-review outcome with a fixed fake-location message.
 */
package com.example.riderone.ui

internal fun reportFakeLocation(onResult: (Boolean, Boolean, String?) -> Unit) {
    onResult(false, false, "Fake location detected. Disable mock GPS and retry.")
}
