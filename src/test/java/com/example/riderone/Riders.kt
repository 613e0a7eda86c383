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
    assertTrue(device.waitFor("Phone number"))
    device.type("Phone number", phone)
    device.tap("Continue")
    assertTrue(device.waitFor("OTP code"))
    device.type("OTP code", lastOtp(phone))
    device.tap("Continue")
    return device
}
