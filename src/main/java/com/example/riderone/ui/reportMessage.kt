/*
 * Reports a failed, non-review outcome carrying the caller's message unchanged.
 */
package com.example.riderone.ui

internal fun reportMessage(onResult: (Boolean, Boolean, String?) -> Unit, message: String) {
    onResult(false, false, message)
}
