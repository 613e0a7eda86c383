// The start: runs the app on the device stand-in (Robolectric, through its JUnit runner) and reads
// typed commands. Starts the backend stand-in unless one already answers on its port, so two
// launchers (two riders) can share one server.
package devicehost

import devicehost.backend.BackendServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess

/** The backend stand-in's port: the one of the app's API base URL build setting. */
val BACKEND_PORT = java.net.URI(com.example.riderone.BuildConfig.API_BASE_URL).port

fun ensureBackend() {
    val running = runCatching { Socket("127.0.0.1", BACKEND_PORT).close() }.isSuccess
    if (!running) BackendServer.start(BACKEND_PORT)
}

fun main() {
    ensureBackend()
    val result = JUnitCore().run(DeviceSession::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class DeviceSession {
    @Test
    fun session() {
        val input = LinkedBlockingQueue<String>()
        Thread {
            System.`in`.bufferedReader().forEachLine { input.put(it) }
            input.put("quit")
        }.apply { isDaemon = true }.start()
        // The phone's storage: one folder a phone (-Dphone=NAME), kept between starts.
        val device = Device().keepStorage(File("target/phone-" + System.getProperty("phone", "1"))).launch()
        println("RiderOne is running. Commands: tap TEXT | type LABEL = TEXT | swipe up|down|right TEXT | back | show | shot FILE | " +
            "wait MS | grant PERMISSION... | location LAT LON [mock] | gps on|off | network on|off | devopts on|off | camera FILE | quit")
        while (!device.closed) {
            val line = input.poll(30, TimeUnit.MILLISECONDS)?.trim()
            if (line == null) {
                device.frame()
                continue
            }
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            val word = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "").trim()
            try {
                when (word) {
                    "tap" -> device.tap(rest)
                    "type" -> device.type(rest.substringBefore('=').trim(), rest.substringAfter('=', "").trim())
                    "swipe" -> device.swipe(rest.substringBefore(' '), rest.substringAfter(' ', ""))
                    "back" -> device.back()
                    "show" -> println(device.show())
                    "shot" -> device.shot(File(rest)).also { println("wrote $rest") }
                    "wait" -> device.waitMs(rest.toLong())
                    "grant" -> device.grant(*rest.split(' ').filter { it.isNotBlank() }.toTypedArray())
                    "location" -> rest.split(' ').filter { it.isNotBlank() }.let { device.location(it[0].toDouble(), it[1].toDouble(), it.getOrNull(2) == "mock") }
                    "gps" -> device.gps(rest == "on")
                    "network" -> device.network(rest == "on")
                    "devopts" -> device.developerOptions(rest == "on")
                    "camera" -> device.camera(File(rest))
                    "quit" -> break
                    else -> println("unknown command: $word")
                }
            } catch (e: Exception) {
                println("error: ${e.message}")
            }
        }
        if (device.closed) println("[the app has closed]")
        device.close()
    }
}
