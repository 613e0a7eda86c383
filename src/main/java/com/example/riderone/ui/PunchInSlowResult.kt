/*
 * Reports a punch-in that failed on a slow network: both flags false, with a retry message.
 */
package com.example.riderone.ui

class PunchInSlowResult(
    private val onResult: (Boolean, Boolean, String?) -> Unit
) {
    suspend operator fun invoke() {
        onResult(false, false, "Network is slow or server is not responding. Please retry.")
    }
}
