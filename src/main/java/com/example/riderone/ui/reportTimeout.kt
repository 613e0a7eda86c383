/*
 * Reports a failed, non-review outcome with a fixed timeout message.
 */
package com.example.riderone.ui

internal fun reportTimeout(onResult: (Boolean, Boolean, String?) -> Unit) {
    onResult(false, false, "Request timed out. Please try again.")
}
