package com.example.riderone

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttendanceTest {
    @Test
    fun punchInWithSelfieAndLocationOpensTheDashboard() {
        val device = onDashboard(ARJUN)
        assertTrue(device.waitFor("Punched in"))
        device.close()
    }
}
