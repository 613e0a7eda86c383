package com.example.riderone

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.ui.semantics.SemanticsProperties
import devicehost.backend.Application
import devicehost.backend.AttendanceDay
import devicehost.backend.Data
import devicehost.backend.today
import devicehost.ensureBackend
import java.time.LocalDate
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private const val IMRAN = "07012345678"

@RunWith(RobolectricTestRunner::class)
class AttendanceTest {
    @Test
    fun punchInWithSelfieAndLocationOpensTheDashboard() {
        val device = onDashboard(ARJUN)
        assertTrue(device.waitFor("Punched in"))
        device.close()
    }

    @Test
    fun punchWaitsForLocationThenFaceReviewRefreshAsksTheServerAgain() {
        // Imran has no enrolled face: the server sends his punch-in to admin review.
        val device = signedIn(IMRAN, "CAMERA")
        assertTrue(device.waitFor("Allow location"))
        fun button() = device.findNode("Refresh Approval Status") ?: device.findNode("Waiting for GPS...") ?: device.findNode("Punch In")!!
        assertTrue(SemanticsProperties.Disabled in button().config)

        device.grant("ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION")
        device.location(19.1197, 72.8464)
        device.tap("Allow location")
        assertTrue(device.waitUntil { device.findNode("Allow location") == null && SemanticsProperties.Disabled !in button().config })
        val camera = ProcessCameraProvider.getInstance(device.app).get()
        fun bound() = camera.prop("bound") as Set<*>
        if (device.findNode("Refresh Approval Status") == null) {
            assertTrue(bound().isNotEmpty())
            device.tap("Punch In")
        }
        assertTrue(device.waitFor("Attendance review: pending admin approval"))
        // The preview has gone with the review state: the camera is released.
        assertTrue(bound().isEmpty())

        device.tap("Refresh Approval Status")
        assertTrue(device.waitFor("No enrolled face on file; awaiting admin review."))
        assertNull(device.findNode("Today's Summary"))
        device.close()
    }

    @Test
    fun riderOnLeaveTodayGoesStraightToTheDashboard() {
        ensureBackend()
        val day = today().toString()
        val leave = Application(9001, "EMP1001", "leave", "Casual Leave", day, day, 1.0, "Test leave", status = "Approved", createdAt = "$day 08:00:00")
        val applications = serverState<Data>("d").applications
        // Arjun may have punched in already in this run: his punch is set aside, so without the leave the gate would show.
        val punches = serverState<MutableMap<Pair<String, LocalDate>, AttendanceDay>>("attendance")
        val punch = onServer { applications.add(leave); punches.remove("EMP1001" to today()) }
        try {
            val device = signedIn(ARJUN)
            assertTrue(device.waitFor("On leave today", 20_000))
            assertFalse(device.screenTexts().contains("Punch In for today"))
            device.close()
        } finally {
            onServer { applications.remove(leave); punch?.let { punches["EMP1001" to today()] = it } }
        }
    }
}
