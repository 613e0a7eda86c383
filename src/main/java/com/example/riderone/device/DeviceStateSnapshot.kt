/*
 * Holds one reading of the GPS, internet, Developer options, hideout lock and server-wait flags,
 * and derives whether to alert plus the alert's key, title and message. title and message test the
 * flags in the same order, so the first matching branch wins, and the lock note is added only in
 * message branches that name a bad setting.
 */
package com.example.riderone.device

data class DeviceStateSnapshot(
    val gpsOn: Boolean,
    val internetOn: Boolean,
    val developerOptionsOn: Boolean = false,
    val hideoutLocked: Boolean = false,
    val waitingForServer: Boolean = false,
) {
    /**
     * True when any setting is bad, the hideout lock is set or a server reply is pending; GPS and
     * internet on with all defaults gives false.
     */
    val needsAlert: Boolean
        get() = !gpsOn || !internetOn || developerOptionsOn || hideoutLocked || waitingForServer

    /**
     * Joins all five flags, so snapshots with equal flags share a key; GPS off alone gives
     * false_true_false_false_false.
     */
    val alertKey: String
        get() = "${gpsOn}_${internetOn}_${developerOptionsOn}_${hideoutLocked}_${waitingForServer}"

    val title: String
        get() = when {
            // Needs GPS and internet on and Developer options off; with GPS off, the same wait
            // falls through to GPS is off.
            waitingForServer && gpsOn && internetOn && !developerOptionsOn -> "Reconnecting to server"
            !gpsOn && !internetOn && developerOptionsOn -> "GPS, internet, and Developer options"
            !gpsOn && !internetOn -> "GPS and internet are off"
            !gpsOn && developerOptionsOn -> "GPS off and Developer options on"
            !internetOn && developerOptionsOn -> "Internet off and Developer options on"
            developerOptionsOn -> "Developer options are on"
            !gpsOn -> "GPS is off"
            !internetOn -> "Internet is off"
            // Reached only when GPS and internet are on and Developer options are off.
            hideoutLocked -> "Duty hideout lock"
            else -> "Device alert"
        }

    val message: String
        get() = when {
            waitingForServer && gpsOn && internetOn && !developerOptionsOn ->
                "A duty hideout was recorded. This screen closes when the server receives the alert."
            !gpsOn && !internetOn && developerOptionsOn ->
                "Your GPS and internet are off, and Developer options are on. Turn GPS and internet on, and Developer options off.$hideoutLockNote"
            !gpsOn && !internetOn ->
                "Your GPS and internet are off. Please turn them on.$hideoutLockNote"
            !gpsOn && developerOptionsOn ->
                "Your GPS is off and Developer options are on. Turn GPS on and Developer options off.$hideoutLockNote"
            !internetOn && developerOptionsOn ->
                "Your internet is off and Developer options are on. Turn internet on and Developer options off.$hideoutLockNote"
            developerOptionsOn ->
                "Developer options are on. Turn them off.$hideoutLockNote"
            !gpsOn ->
                "Your GPS is off. Please turn on.$hideoutLockNote"
            !internetOn ->
                "Your internet is off. Please turn on.$hideoutLockNote"
            else ->
                "App is locked until the server receives the duty hideout alert."
        }

    /**
     * Starts with a space so it reads as a second sentence after the message; empty unless
     * hideoutLocked.
     */
    private val hideoutLockNote: String
        get() = if (hideoutLocked) {
            " App stays locked until GPS and internet are on, Developer options are off, and the server is reached."
        } else {
            ""
        }
}
