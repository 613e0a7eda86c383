package com.example.riderone

/** The signed-in rider as AppRoot holds it: id, name, server session id and API token. */
data class RiderSession(
    val riderId: String,
    val riderName: String?,
    val sessionId: Int,
    val token: String
)
