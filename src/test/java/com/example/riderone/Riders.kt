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

/** A field of the backend stand-in's state: what the server stored. Read or change it inside [onServer]. */
@Suppress("UNCHECKED_CAST")
fun <T> serverState(name: String): T =
    BackendServer.backend!!.let { it.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(it) as T }

/** Runs [block] under the server's lock, as its requests do. */
fun <T> onServer(block: () -> T): T = synchronized(BackendServer.backend!!) { block() }

private fun Any.prop(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

/** The points (latitude to longitude) on a rider's track at the server: location pings and track batches. */
fun serverTrack(riderId: String): List<Pair<Any?, Any?>> =
    onServer { serverState<Map<String, List<Any>>>("tracks")[riderId].orEmpty().map { it.prop("lat") to it.prop("lon") } }
