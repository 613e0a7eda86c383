/*
 * Checks the full-screen guards that lock the dashboard when GPS is off, developer options are on
 * or the internet is off, and that each lifts once the condition ends. gpsOffReports counts the
 * server's hideout records for EMP1001 whose kind contains "gps_off"; records persist across
 * tests, so the GPS test compares against a count taken first.
 */
package com.example.riderone

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceGuardTest {
    private fun gpsOffReports() = onServer {
        serverState<Map<String, Map<String, Any?>>>("hideouts").values.count { it["rider"] == "EMP1001" && "gps_off" in it["kind"].toString() }
    }

    @Test
    fun gpsOffLocksTheAppUntilTheHideoutIsReported() {
        val device = onDashboard(ARJUN)
        val reported = gpsOffReports()
        device.gps(false)
        assertTrue(device.waitFor("GPS is off"))
        device.tap("Turn on GPS")
        // The "Turn on GPS" button launches the location settings intent, seen in the device's
        // printout.
        assertTrue(device.printed.any { "android.settings.LOCATION_SOURCE_SETTINGS" in it })

        device.gps(true)
        // Waits until both the GPS lock and the reconnecting overlay have cleared.
        assertTrue(device.waitUntil { device.findNode("GPS is off") == null && device.findNode("Reconnecting to server") == null })
        assertTrue(gpsOffReports() > reported)
        assertTrue(device.findNode("Today's Summary") != null)
        device.close()
    }

    @Test
    fun developerOptionsAndNoInternetRaiseTheAlert() {
        val device = onDashboard(ARJUN)
        device.developerOptions(true)
        assertTrue(device.waitFor("Developer options are on"))
        assertTrue(device.findNode("Turn off Developer options") != null)
        device.developerOptions(false)
        // The alert and the reconnecting overlay must both be gone before the internet check
        // starts.
        assertTrue(device.waitUntil { device.findNode("Developer options") == null && device.findNode("Reconnecting to server") == null })

        device.network(false)
        assertTrue(device.waitFor("Internet is off"))
        device.network(true)
        assertTrue(device.waitUntil { device.findNode("Internet is off") == null && device.findNode("Reconnecting to server") == null })
        device.close()
    }
}
