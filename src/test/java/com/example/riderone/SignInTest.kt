/*
 * Runs the sign-in screen against the backend from start to finish. A rider enters a phone number,
 * then the code the backend last sent to that phone, and reaches the "Ready to ride" screen. Short
 * and wrong codes show their own messages first. Each test launches its own device and closes it.
 */
package com.example.riderone

import devicehost.Device
import devicehost.ensureBackend
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Test
    fun riderSignsInWithTheCodeAndIsWelcomed() {
        val device = signedIn(ARJUN)
        assertTrue(device.waitFor("Ready to ride"))
        assertTrue(device.screenTexts().any { "Arjun" in it })
        device.close()
    }

    @Test
    fun wrongAndShortCodesAreRefused() {
        ensureBackend()
        val device = Device().launch()
        assertTrue(device.waitFor("Phone number"))
        device.type("Phone number", NEHA)
        device.tap("Continue")
        assertTrue(device.waitFor("OTP code"))
        // A three-digit code gets the "valid OTP" prompt, which is a different message from the
        // wrong-code one checked below.
        device.type("OTP code", "123")
        device.tap("Continue")
        assertTrue(device.waitFor("Please enter a valid OTP."))
        // Picks a code that cannot be the one sent: 000000, or 111111 when the real code happens
        // to be 000000.
        val wrong = if (lastOtp(NEHA) == "000000") "111111" else "000000"
        device.type("OTP code", wrong)
        device.tap("Continue")
        assertTrue(device.waitFor("Invalid OTP"))
        // The right code still signs in after the wrong ones (and leaves no code pending for NEHA).
        device.type("OTP code", lastOtp(NEHA))
        device.tap("Continue")
        assertTrue(device.waitFor("Ready to ride"))
        device.close()
    }
}
