/*
 * Checks that a fresh launch with the backend running opens on the sign-in screen, showing the
 * RIDER ONE title, the phone field and Continue.
 */
package com.example.riderone

import devicehost.Device
import devicehost.ensureBackend
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startsOnTheSignInScreen() {
        ensureBackend()
        val device = Device().launch()
        assertTrue(device.waitFor("Delivery Partner Portal"))
        assertTrue(device.screenTexts().containsAll(listOf("RIDER ONE", "Phone number", "Continue")))
        device.close()
    }
}
