package com.example.riderone

import android.location.LocationManager
import com.example.riderone.location.TravelTrackingService
import devicehost.Device
import devicehost.backend.BackendServer
import devicehost.ensureBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Waits up to [timeoutMs], frame by frame, for [ok]. */
fun Device.waitUntil(timeoutMs: Long = 15_000, ok: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        frame()
        if (ok()) return true
        Thread.sleep(20)
    }
    return false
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

@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    @Test
    fun onDutyTrackingAddsUpTheKmAndSendsItsPointsWhenLoggingOut() {
        val device = onDashboard(ARJUN)
        val gps = shadowOf(device.app.getSystemService(LocationManager::class.java))
        assertTrue(device.waitUntil { gps.getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty() })

        // Two fixes a service interval apart, about 1 km north.
        device.location(19.2000, 72.8500)
        device.waitMs(5_300)
        device.location(19.2090, 72.8500)
        assertEquals(1.0, TravelTrackingService.getTodayKm(device.app), 0.01)

        device.tap("Menu")
        assertTrue(device.waitFor("Logout"))
        device.tap("Logout")
        assertTrue(device.waitFor("Phone number"))
        assertTrue(device.waitUntil { gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty() })
        assertTrue(device.waitUntil { serverTrack("EMP1001").containsAll(listOf(19.2000 to 72.8500, 19.2090 to 72.8500)) })
        device.close()
    }

    @Test
    fun onDutyTheServerGetsALocationPing() {
        ensureBackend()
        val here = 19.1197 to 72.8464
        val before = serverTrack("EMP1001").count { it == here }
        val device = onDashboard(ARJUN)
        assertTrue(device.waitUntil { serverTrack("EMP1001").count { it == here } > before })
        device.close()
    }
}
