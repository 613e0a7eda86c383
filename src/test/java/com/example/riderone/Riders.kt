package com.example.riderone

import devicehost.Device
import devicehost.backend.BackendServer
import devicehost.ensureBackend
import org.junit.Assert.assertTrue

/** Riders of the backend stand-in's data file. */
const val ARJUN = "09876543210"
const val NEHA = "09123456780"

/** The one-time code the backend "sent by SMS" to [phone] last. */
fun lastOtp(phone: String): String =
    BackendServer.sentSms.last { phone in it }.substringAfterLast(' ').trim()

/** Starts the app and signs [phone] in as LoginScreen does: phone, code, then the rider. */
fun signedIn(phone: String, vararg permissions: String): Device {
    ensureBackend()
    val device = Device().launch()
    device.grant(*permissions)
    // The first start in a JVM warms Robolectric and Compose up: it may take long on a loaded machine.
    assertTrue(device.waitFor("Phone number", 90_000))
    device.type("Phone number", phone)
    device.tap("Continue")
    assertTrue(device.waitFor("OTP code"))
    device.type("OTP code", lastOtp(phone))
    device.tap("Continue")
    return device
}

/** Signs [phone] in and punches in through AttendanceScreen (unless already on duty), to the dashboard. */
fun onDashboard(phone: String): Device {
    val device = signedIn(phone, "CAMERA", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION")
    device.location(19.1197, 72.8464)
    val end = System.currentTimeMillis() + 30_000
    while (System.currentTimeMillis() < end && device.findNode("Today's Summary") == null) {
        device.findNode("Punch In")?.let { if (device.findNode("Punch In for today") != it) device.tap("Punch In") }
        device.waitMs(300)
    }
    assertTrue(device.screenTexts().toString(), device.waitFor("Today's Summary"))
    return device
}
