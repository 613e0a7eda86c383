/*
 * Drives the app on a Robolectric device through cash collection, cash transfers between riders,
 * UPI settlement and online customer payments, while a second rider acts only through direct
 * server calls made with call and a session map. Helpers pick a customer, read the on-screen QR
 * from a screenshot, record cash on the server, read the gross wallet, and flip a gateway order or
 * settlement to paid inside the server state, which plays the customer's bank. Wallet balances
 * persist across tests, so each test reads a starting value from the screen or server and asserts
 * against that value plus the change. The camera picture and the activity lifecycle callbacks are
 * shared by the whole app, so the tests that change them put them back in finally blocks.
 */
package com.example.riderone

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.camera.core.CameraStandIn
import com.cashfree.pg.api.CFPaymentGatewayService
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback
import com.cashfree.pg.core.api.utils.CFErrorResponse
import com.example.riderone.ui.CashfreeCheckoutActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import devicehost.Device
import devicehost.backend.GatewayOrder
import devicehost.backend.Settlement
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Cash wallet, QR cash transfers, settlement and customer payments. Arjun uses the app; Imran, the other
 * rider, is signed in over HTTP only. Wallets carry over between tests, so changes are asserted relatively.
 */
@RunWith(RobolectricTestRunner::class)
class CashTest {
    /**
     * The second rider's sign-in number, passed to session for calls that never touch the UI.
     */
    private val imranPhone = "07012345678"

    @Test
    fun cashPaymentIsRecordedAndCountsInTheWalletAndHistory() {
        // A cash payment is recorded through the UI, and the wallet figure on its receipt must
        // then reappear on the Cash Transfer screen.
        val device = onDashboard(ARJUN)
        device.open("Collect Payment")
        device.pickCustomer("150")
        device.tap("Record Cash Payment")
        assertTrue(device.waitFor("Reference: RCPT"))
        // Keeps everything after "Your wallet: " on the first line that mentions the wallet; the
        // string is later matched verbatim, so both screens must format the amount identically.
        val wallet = device.screenTexts().first { "Your wallet" in it }.substringAfter("Your wallet: ")
        device.open("Cash Transfer")
        // "Updated:" appears once the transfer screen has loaded its summary, so the wallet text
        // is only checked after it.
        assertTrue(device.waitFor("Updated:"))
        assertTrue(device.waitFor(wallet))
        // The history row must name the collecting rider, the COLLECTED status and the customer.
        assertTrue(device.screenTexts().containsAll(listOf("Arjun Mehta", "COLLECTED", "Lifeline Clinic")))
        device.close()
    }

    @Test
    fun receiveQrsShowTheServersTokensAndCashSentToThemArrives() {
        // The second rider first holds at least 100 in cash, so the QR transfer has something to
        // send.
        val imran = session(imranPhone)
        collectCash(imran, 100.0)
        val device = onDashboard(ARJUN)
        device.open("Cash Transfer")
        assertTrue(device.waitFor("Updated:"))
        // The first text that starts with the rupee sign and has more after it is taken as the
        // balance; drop(1) removes the sign, so "₹250.00" gives 250.0.
        val before = device.screenTexts().first { it.startsWith("₹") && it.length > 1 }.drop(1).toDouble()
        device.tap("Receive Cash")
        assertTrue(device.waitFor("Let the sender scan this QR"))
        // Adding the decoded token to the session map forms the request; the reply names the
        // receiver and carries the amount sent.
        val sent = call("riderone_app_transfer_cash_by_qr.php", imran + ("receiver_transfer_token" to device.shownQr()))
        assertEquals("Arjun Mehta", sent["receiver_name"].asString)
        device.tap("Close")
        // The balance must rise by exactly the sent amount at two decimals: 250.0 before plus
        // 100.0 sent must show as "₹350.00".
        assertTrue(device.waitFor("₹%.2f".format(before + sent["amount"].asDouble)))

        // A return-pickup QR is recognised only by its "RO-RETURN-" prefix, since its token comes
        // from the server.
        device.tap("Receive Return Pickup QR")
        assertTrue(device.waitFor("Close"))
        assertTrue(device.shownQr().startsWith("RO-RETURN-"))
        device.tap("Close")
        // Gives the dialog time to close before asserting that its Close button is gone.
        device.waitMs(300)
        assertTrue(device.findNode("Close") == null)
        device.close()
    }

    @Test
    fun handOverCashByScanningTheReceiversQr() {
        // Seeds cash on the dashboard rider so the hand-over amount is at least 100.
        collectCash(session(ARJUN), 100.0)
        val imran = session(imranPhone)
        // Two tokens are generated one after the other; the test expects the first to be refused
        // once the second exists, and the second to work.
        val stale = call("riderone_app_generate_cash_transfer_qr.php", imran)["transfer_token"].asString
        val fresh = call("riderone_app_generate_cash_transfer_qr.php", imran)["transfer_token"].asString
        // The receiver's gross balance is read before the transfer so the later check is relative.
        val imranBefore = grossWallet(imran)
        val device = onDashboard(ARJUN)
        device.open("Cash Transfer")
        assertTrue(device.waitFor("Updated:"))
        // Saves the shared camera picture so the finally block can restore it for other tests.
        val picture = CameraStandIn.picture
        try {
            device.camera(qrPng(stale)) // voided by the newer QR
            device.tap("Hand Over Cash")
            assertTrue(device.waitFor("Transfer Now"))
            device.tap("Transfer Now")
            // The refusal message comes from the server's reply to the voided token.
            assertTrue(device.waitFor("This QR code is invalid or has expired"))
            device.tap("Cancel")

            device.camera(qrPng(fresh))
            device.tap("Hand Over Cash")
            assertTrue(device.waitFor("Transfer Now"))
            assertTrue(device.screenTexts().contains("Arjun Mehta"))
            device.tap("Transfer Now")
            assertTrue(device.waitFor("Cash Handed Over"))
            assertTrue(device.screenTexts().contains("Imran Shaikh"))
            // Parses the number after the rupee sign in "Transferred ₹…", e.g. "Transferred
            // ₹100.00" gives 100.0.
            val amount = device.screenTexts().first { it.startsWith("Transferred ₹") }.substringAfter('₹').toDouble()
            // At least the 100 just seeded; more if earlier tests left cash in the wallet.
            assertTrue(amount >= 100.0)
            // The receiver's gross wallet grows by exactly the transferred amount, within 0.001 to
            // absorb double rounding.
            assertEquals(imranBefore + amount, grossWallet(imran), 0.001)
            device.tap("Done")
            // The whole wallet was handed over, so the sender's balance reads zero.
            assertTrue(device.waitFor("₹0.00"))
            assertTrue(device.screenTexts().containsAll(listOf("SENT", "Imran Shaikh")))
        } finally {
            CameraStandIn.picture = picture
            device.close()
        }
    }

    @Test
    fun swipeToSettleOpensTheUpiPaymentAndZeroesTheWalletOncePaid() {
        collectCash(session(ARJUN), 100.0)
        val device = onDashboard(ARJUN)
        device.open("Cash Transfer")
        assertTrue(device.waitFor("Updated:"))
        // Swiping the "Pay Online" control right starts a settlement and launches a UPI payment.
        device.swipe("right", "Pay Online")
        assertTrue(device.waitFor("Waiting for payment confirmation..."))
        // The UPI link is taken from the device's printout of the launched intent; its tr
        // parameter holds the settlement id.
        val upi = device.printed.last { "upi://pay" in it }
        // After the UPI app returns unpaid, the screen switches to this waiting hint; up to 10
        // seconds are allowed.
        assertTrue(device.waitFor("Waiting for payment... Tap Pay Online if you cancelled.", 10_000))
        // Captures the word characters after "tr=" and marks that settlement paid on the server.
        bankPays(Regex("tr=(\\w+)").find(upi)!!.groupValues[1])
        assertTrue(device.waitFor("Payment successful! Wallet has been settled.", 10_000))
        assertTrue(device.waitFor("₹0.00"))
        device.close()
    }

    @Test
    fun cashfreeCheckoutUnpaidShowsTheFailureAndPaidIsRecorded() {
        // The first checkout runs with the SDK's default outcome, which the app reports as not
        // completed.
        val device = onDashboard(ARJUN)
        device.open("Collect Payment")
        device.pickCustomer("200")
        device.tap("Online")
        device.tap("Pay with Cashfree")
        assertTrue(device.waitFor("Payment not completed"))

        // The customer pays as the checkout opens: the bank marks the order paid and the SDK, played
        // here in place of the stand-in's "not completed", reports it verified.
        val paid = OnCheckout { checkout ->
            val orderId = checkout.intent.getStringExtra(CashfreeCheckoutActivity.EXTRA_ORDER_ID)!!
            // The order is marked paid on the server before the activity verifies it, so the app's
            // verification finds it paid.
            bankPays(orderId)
            // The gateway's checkout callback is set to a no-op object before the activity's own
            // onPaymentVerify is invoked directly with the order id.
            CFPaymentGatewayService.getInstance().setCheckoutCallback(object : CFCheckoutResponseCallback {
                override fun onPaymentVerify(orderID: String) {}
                override fun onPaymentFailure(cfErrorResponse: CFErrorResponse, orderID: String) {}
            })
            (checkout as CashfreeCheckoutActivity).onPaymentVerify(orderId)
        }
        (device.app as Application).registerActivityLifecycleCallbacks(paid)
        // The lifecycle callback stays registered only for this second tap and is removed in
        // finally, so it cannot fire on later checkouts in the same app.
        try {
            device.tap("Pay with Cashfree")
            // A recorded Cashfree payment shows a reference starting with "CFORD".
            assertTrue(device.waitFor("Reference: CFORD"))
        } finally {
            (device.app as Application).unregisterActivityLifecycleCallbacks(paid)
            device.close()
        }
    }

    @Test
    fun paymentLinkAndDynamicQrAreRecordedOnceTheCustomerPays() {
        val device = onDashboard(ARJUN)
        device.open("Collect Payment")
        device.pickCustomer("120")
        device.tap("Online")
        device.tap("Send Payment Link")
        // The confirmation text ends in the link, whose last path segment is the gateway id that
        // bankPays marks paid.
        assertTrue(device.waitFor("Payment link sent to 9820033344"))
        val link = device.screenTexts().first { "Payment link sent" in it }.substringAfterLast('/')
        bankPays(link)
        // Up to 15 seconds are allowed for the app to notice the payment and show the link id as
        // the reference.
        assertTrue(device.waitFor("Reference: $link", 15_000))

        device.tap("Show Payment QR")
        assertTrue(device.waitFor("Scan to Pay"))
        // The payment QR encodes a UPI link; its tr parameter is the gateway id marked paid below.
        val qr = Regex("tr=(\\w+)").find(device.shownQr())!!.groupValues[1]
        bankPays(qr)
        assertTrue(device.waitFor("Reference: $qr", 15_000))
        device.close()
    }

    /**
     * Expects to be on Collect Payment: searches for the customer, picks the CUST-0003 result and
     * types the amount.
     */
    private fun Device.pickCustomer(amount: String) {
        type("Search customer", "Lifeline")
        tap("Search")
        assertTrue(waitFor("Lifeline Clinic (CUST-0003)"))
        tap("Lifeline Clinic (CUST-0003)")
        type("Amount", amount)
    }

    /** The text of the QR code on screen, read from a screenshot. */
    private fun Device.shownQr(): String {
        // The screenshot goes to a temp file removed when the JVM exits.
        val file = File.createTempFile("screen", ".png").apply { deleteOnExit() }
        shot(file)
        val img = ImageIO.read(file)
        // Reads every pixel as packed ARGB ints, row by row, which is the layout
        // RGBLuminanceSource expects.
        val px = img.getRGB(0, 0, img.width, img.height, null, 0, img.width)
        val bitmap = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(img.width, img.height, px)))
        // TRY_HARDER makes ZXing search more thoroughly; decode throws NotFoundException when no
        // QR is found.
        return QRCodeReader().decode(bitmap, mapOf(DecodeHintType.TRY_HARDER to true)).text
    }

    /**
     * Posts a cash payment for customer row 3 with the given session and fails the test unless the
     * server reports success.
     */
    private fun collectCash(session: Map<String, Any?>, amount: Double) = assertTrue(call("riderone_app_submit_payment.php",
        session + mapOf("customer_row_id" to 3, "payment_mode" to "cash", "payment_amount" to amount))["success"].asBoolean)

    /**
     * Reads the gross cash balance the server holds for the session's rider.
     */
    private fun grossWallet(session: Map<String, Any?>) =
        call("riderone_app_cash_wallet_summary.php", session)["cash_wallet_gross_balance"].asDouble

    /** The customer's bank pays gateway order, link or QR [id], or UPI settlement [id]: the server's record turns paid. */
    private fun bankPays(id: String) = onServer {
        // A matching gateway id is marked PAID; only when the id is absent from the gateway map is
        // the first "created" settlement with that id set to paid, and first throws if there is
        // none.
        serverState<Map<String, GatewayOrder>>("gateway")[id]?.let { it.status = "PAID" }
            ?: serverState<List<Settlement>>("settlements").first { it.id == id && it.status == "created" }.let { it.status = "paid" }
    }

    /** Runs [action] once a checkout activity's onCreate has run. */
    private class OnCheckout(val action: (Activity) -> Unit) : Application.ActivityLifecycleCallbacks {
        /**
         * Acts after onCreate so the checkout activity has its intent and is set up; all other
         * activities are ignored.
         */
        override fun onActivityPostCreated(a: Activity, b: Bundle?) { if (a is CashfreeCheckoutActivity) action(a) }
        /**
         * The remaining lifecycle events need nothing here.
         */
        override fun onActivityCreated(a: Activity, b: Bundle?) {}
        override fun onActivityStarted(a: Activity) {}
        override fun onActivityResumed(a: Activity) {}
        override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
        override fun onActivityDestroyed(a: Activity) {}
    }
}
