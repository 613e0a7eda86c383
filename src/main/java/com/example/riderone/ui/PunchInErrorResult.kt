/*
 * Reports a failed punch-in: both flags false, with the exception text prefixed by "Error:".
 */
package com.example.riderone.ui

class PunchInErrorResult(
    private val onResult: (Boolean, Boolean, String?) -> Unit,
    private val e: Exception
) {
    suspend operator fun invoke() {
        onResult(false, false, "Error: ${e.message}")
    }
}
