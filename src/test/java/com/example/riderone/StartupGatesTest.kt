/*
 * Launches the app after setting up a start-up condition and checks the screen each condition
 * shows. The conditions are a crash stored from an uncaught exception, a newer version written
 * into the backend's update record, a mocked GPS fix, and failed attempts recorded in
 * PinLockManager. The remaining tests follow a session as it is remembered across a restart, ended
 * by another sign-in over HTTP, and cleared by logout. Backend state is only touched under
 * onServer, and the update record is restored in finally.
 */
package com.example.riderone

import android.content.ClipboardManager
import androidx.compose.ui.semantics.SemanticsProperties
import devicehost.Device
import devicehost.backend.Data
import devicehost.ensureBackend
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AppRoot's start-up gates (crash report, required update, mock location) and the session around sign-in. */
@RunWith(RobolectricTestRunner::class)
class StartupGatesTest {
    /**
     * Rider phones used only in this class; rahul's reset request finds no reset session at the
     * backend.
     */
    private val rahul = "08765432109"
    private val imran = "07012345678"

    @Test
    fun crashStoredByTheHandlerIsShownOnTheNextLaunch() {
        ensureBackend()
        // Throws on its own thread and joins it, so the uncaught exception has been raised and
        // handled before the launch below.
        Thread({ throw IllegalStateException("Boom in worker") }, "worker").apply { start(); join() }
        val device = Device().launch()
        assertTrue(device.waitFor("App crashed before"))
        assertTrue(device.findNode("IllegalStateException: Boom in worker") != null)
        device.tap("Copy")
        // Reads the clipboard through the device's app to confirm that Copy put the crash text
        // there.
        val clip = device.app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertTrue("Boom in worker" in clip.getItemAt(0).text)
        device.tap("Continue")
        assertTrue(device.waitFor("Phone number"))
        device.close()
        // Shown on the next launch only.
        val next = Device().launch()
        assertTrue(next.waitFor("Phone number"))
        assertNull(next.findNode("App crashed before"))
        next.close()
    }

    @Test
    fun requiredUpdateShowsOnEveryOpen() {
        ensureBackend()
        // The server's live update record, so each property added below changes what the server
        // answers with.
        val update = serverState<Data>("d").appUpdate
        // A deep copy taken under the lock, used as the restore point in finally.
        val saved = onServer { update.deepCopy() }
        try {
            onServer {
                // Version 2 against the installed 1.0 shown below makes the app open with the
                // update screen.
                update.addProperty("latest_version_code", 2)
                update.addProperty("latest_version_name", "2.0")
                update.addProperty("apk_url", "apk/riderone-2.0.apk")
                update.addProperty("message", "RiderOne 2.0 is required.")
            }
            var device = Device().launch()
            assertTrue(device.waitFor("RiderOne 2.0 is required."))
            assertTrue(device.findNode("Installed: 1.0  \u00b7  New: 2.0") != null)
            device.close()
            // A second launch shows the screen again, so closing the app does not dismiss a
            // required update.
            device = Device().launch()
            assertTrue(device.waitFor("Update required"))
            device.tap("Install update")
            // Passes once a line the device printed names the Android package archive MIME type,
            // which is the type an install of the APK carries.
            assertTrue(device.waitUntil { device.printed.any { "application/vnd.android.package-archive" in it } })
            device.close()
        } finally {
            // Puts every saved field back under the lock, even after a failed assertion, so later
            // launches see the original record.
            onServer { saved.entrySet().forEach { (k, v) -> update.add(k, v) } }
        }
    }

    @Test
    fun mockedFixBlocksTheAppUntilCheckAgainFindsARealOne() {
        ensureBackend()
        val device = Device()
        device.grant("ACCESS_FINE_LOCATION")
        device.launch()
        assertTrue(device.waitFor("Phone number"))
        // A mock fix at the same spot as the real fix below; only the mock flag differs.
        device.location(19.1197, 72.8464, mock = true)
        device.gps(true) // providers changed: the app checks again at once
        assertTrue(device.waitFor("Location manipulation not allowed", 3_000))
        // A real fix replaces the mocked one, so Check again clears the block and returns to
        // sign-in.
        device.location(19.1197, 72.8464)
        device.tap("Check again")
        assertTrue(device.waitFor("Phone number", 3_000))
        device.close()
    }

    @Test
    fun lockedSignInShowsTheMinutesLeft() {
        ensureBackend()
        val device = Device()
        // Failed attempts recorded in the app before launch, enough to lock sign-in from the first
        // screen.
        repeat(3) { PinLockManager.recordFailedAttempt(device.app) }
        device.launch()
        assertTrue(device.waitFor("Too many failed attempts — locked for 29 more minutes"))
        // While locked, Continue carries the Disabled semantics property, so a tap does nothing.
        assertTrue(SemanticsProperties.Disabled in device.findNode("Continue")!!.config)
        device.close()
    }

    @Test
    fun cannotReceiveOtpWithoutResetSessionSaysSo() {
        ensureBackend()
        val device = Device().launch()
        assertTrue(device.waitFor("Phone number"))
        device.type("Phone number", rahul)
        device.tap("Continue")
        assertTrue(device.waitFor("Cannot receive OTP"))
        device.tap("Cannot receive OTP")
        assertTrue(device.waitFor("Select a reason"))
        device.tap("Select a reason")
        assertTrue(device.waitFor("Switched to a new phone"))
        device.tap("Switched to a new phone")
        // Waits for another reason in the list to leave the screen, which shows the menu closed
        // after the choice.
        assertTrue(device.waitUntil { device.findNode("My old phone broke") == null })
        device.tap("Submit")
        // Submit fails here, but the code sent on Continue still signs rahul in below.
        assertTrue(device.waitFor("No reset session found. Please go back and try again."))
        device.type("OTP code", lastOtp(rahul))
        device.tap("Continue")
        assertTrue(device.waitFor("Ready to ride"))
        device.close()
    }

    @Test
    fun rememberedSessionSkipsSignInAfterARestart() {
        // Signs in and closes; the next launch in the same test starts from what the app stored.
        signedIn(imran).apply { assertTrue(waitFor("Ready to ride")) }.close()
        val device = Device().launch()
        assertTrue(device.waitFor("Ready to ride"))
        assertTrue(device.screenTexts().any { "Imran" in it })
        // With no phone field on screen, the stored session was used without going through
        // sign-in.
        assertNull(device.findNode("Phone number"))
        device.close()
    }

    @Test
    fun signingTheRiderInElsewhereEndsThisSession() {
        val device = signedIn(imran)
        assertTrue(device.waitFor("Ready to ride"))
        // Starts a new backend session for imran, which this device must notice within 10 s.
        signInOverHttp(imran)
        assertTrue(device.waitFor("Your session ended. Please log in again.", 10_000))
        assertTrue(device.findNode("Phone number") != null)
        device.close()
    }

    @Test
    fun logoutFromTheDashboardClearsTheSession() {
        // Reaches the dashboard, punched in, so Logout is taken from the drawer.
        val device = onDashboard(rahul)
        device.tap("Menu")
        assertTrue(device.waitFor("Logout"))
        device.tap("Logout")
        assertTrue(device.waitFor("Logged out."))
        assertTrue(device.findNode("Phone number") != null)
        device.close()
        val restarted = Device().launch()
        assertTrue(restarted.waitFor("Phone number"))
        // A restart after logout shows plain sign-in, without the message given when a session is
        // ended elsewhere.
        assertNull(restarted.findNode("Your session ended"))
        restarted.close()
    }

    /** Another instance signs [phone] in: OTP sent, verified, then the rider fetched (which starts a new session). */
    private fun signInOverHttp(phone: String) {
        // Only the new session matters here; the employee id and token it returns are dropped.
        session(phone)
    }
}
