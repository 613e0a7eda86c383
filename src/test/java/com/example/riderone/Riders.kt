package com.example.riderone

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import devicehost.Device
import devicehost.backend.BackendServer
import devicehost.ensureBackend
import org.junit.Assert.assertTrue
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO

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

/** Opens [screen] from the dashboard's drawer. */
fun Device.open(screen: String) {
    tap("Menu")
    assertTrue(waitFor(screen))
    tap(screen)
    waitMs(1_000) // the drawer slides shut
}

/** A field of the backend stand-in's state: what the server stored. Read or change it inside [onServer]. */
@Suppress("UNCHECKED_CAST")
fun <T> serverState(name: String): T =
    BackendServer.backend!!.let { it.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(it) as T }

/** Runs [block] under the server's lock, as its requests do. */
fun <T> onServer(block: () -> T): T = synchronized(BackendServer.backend!!) { block() }

/** A private field of [this], read by reflection. */
fun Any.prop(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

/** The points (latitude to longitude) on a rider's track at the server: location pings and track batches. */
fun serverTrack(riderId: String): List<Pair<Any?, Any?>> =
    onServer { serverState<Map<String, List<Any>>>("tracks")[riderId].orEmpty().map { it.prop("lat") to it.prop("lon") } }

/** A JSON call to the backend stand-in, as another device or the customer's bank would make it. */
fun call(path: String, body: Map<String, Any?>? = null, bearer: String? = null): JsonObject {
    val c = URL(BuildConfig.API_BASE_URL + path).openConnection() as HttpURLConnection
    bearer?.let { c.setRequestProperty("Authorization", "Bearer $it") }
    if (body != null) {
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
    }
    val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
    return JsonParser.parseString(stream.reader().readText()).asJsonObject
}

/** Signs [phone] in over the OTP paths (ending any earlier session of that rider): employee_id + token. */
fun session(phone: String): Map<String, Any?> {
    ensureBackend()
    var tries = 0
    // Another test's code for this phone may still block a new one for up to 30 s.
    while (!call("auth/phone/send-otp", mapOf("phone_number" to phone))["success"].asBoolean) {
        assertTrue(++tries < 8)
        Thread.sleep(5_000)
    }
    val otp = call("auth/phone/verify-otp", mapOf("phone_number" to phone, "otp" to lastOtp(phone)))
    val me = call("auth/me", bearer = otp["token"].asString)
    assertTrue(me["success"].asBoolean)
    return mapOf("employee_id" to me["employee_id"].asString, "token" to me["token"].asString)
}

/** A QR code of [text] as a PNG file, for the camera to see. */
fun qrPng(text: String): File {
    val bits = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
    val image = BufferedImage(bits.width, bits.height, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until bits.width) for (y in 0 until bits.height) image.setRGB(x, y, if (bits[x, y]) 0 else 0xFFFFFF)
    return File.createTempFile("camera-qr", ".png").apply { deleteOnExit(); ImageIO.write(image, "png", this) }
}
