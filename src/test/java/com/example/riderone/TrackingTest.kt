/*
 * Checks on-duty location tracking from the dashboard. GPS requests start with duty and stop at
 * logout, fixes add to today's km, and their points reach EMP1001's track at the server, as
 * batches at logout or as pings.
 */
package com.example.riderone

import android.location.LocationManager
import com.example.riderone.location.TravelTrackingService
import devicehost.ensureBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    @Test
    fun onDutyTrackingAddsUpTheKmAndSendsItsPointsWhenLoggingOut() {
        val device = onDashboard(ARJUN)
        val gps = shadowOf(device.app.getSystemService(LocationManager::class.java))
        // Waits until tracking has asked for GPS updates, so the fixes sent next are received.
        assertTrue(device.waitUntil { gps.getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty() })

        // Two fixes a service interval apart, about 1 km north.
        device.location(19.2000, 72.8500)
        device.waitMs(5_300)
        // Moving 0.009° of latitude is about 1.0 km (0.009 × 111 km ≈ 1.0), the value getTodayKm
        // must give within 0.01.
        device.location(19.2090, 72.8500)
        assertEquals(1.0, TravelTrackingService.getTodayKm(device.app), 0.01)

        device.tap("Menu")
        assertTrue(device.waitFor("Logout"))
        device.tap("Logout")
        assertTrue(device.waitFor("Phone number"))
        // Logout stops tracking, so no GPS request remains.
        assertTrue(device.waitUntil { gps.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty() })
        assertTrue(device.waitUntil { serverTrack("EMP1001").containsAll(listOf(19.2000 to 72.8500, 19.2090 to 72.8500)) })
        device.close()
    }

    @Test
    fun onDutyTheServerGetsALocationPing() {
        ensureBackend()
        val here = 19.1197 to 72.8464
        // Counts the points already at this spot, because earlier dashboard runs ping the same
        // place.
        val before = serverTrack("EMP1001").count { it == here }
        val device = onDashboard(ARJUN)
        assertTrue(device.waitUntil { serverTrack("EMP1001").count { it == here } > before })
        device.close()
    }
}
