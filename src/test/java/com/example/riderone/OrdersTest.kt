/*
 * Drives a rider's pending, hold and return lists, order detail, the FOC material summary and
 * return handovers on a Robolectric device, checking packed quantities, stock refusals and the
 * server's replies on screen. Helpers open a screen from the dashboard, wait for text to
 * disappear, tap the first matching node in a depth-first walk of the Compose semantics tree, and
 * collect toast lines from the device's printout. Tests that set a camera picture save
 * CameraStandIn.picture first and restore it in finally, since it is shared by all tests. One test
 * reads server state directly to confirm who holds a transferred order.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package com.example.riderone

import androidx.activity.ComponentActivity
import androidx.camera.core.CameraStandIn
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.example.riderone.api.PendingOrderDetailsResponse
import com.example.riderone.api.WarehouseHandoverScanResponse
import com.google.gson.Gson
import devicehost.Device
import devicehost.backend.Data
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Arjun's orders in the backend data: SO-24101 (pending), SO-24102 (on hold), RT-24103 (return pickup);
// FOC stock: FOC-25-0101 (pending, not received) and FOC-25-0088 (received, 18 Cetirizine strips left).
@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    /**
     * Opens the dashboard as the rider holding the listed orders, then the named screen through
     * its drawer.
     */
    private fun arjunOn(screen: String): Device = onDashboard(ARJUN).apply { open(screen) }

    /**
     * Polls every 50 ms for up to 15 seconds, then fails with a message naming the text still
     * shown.
     */
    private fun Device.waitGone(text: String) {
        val end = System.currentTimeMillis() + 15_000
        while (findNode(text) != null && System.currentTimeMillis() < end) waitMs(50)
        assertTrue("\"$text\" still on screen", findNode(text) == null)
    }

    /** Taps the first (top-most in the tree) element reading exactly [text]: a filter chip above cards that read the same. */
    private fun Device.tapFirst(text: String) {
        // Pre-order walk: a node matches if any of its Text values equals the text exactly,
        // otherwise its children are searched in order.
        fun walk(n: SemanticsNode): SemanticsNode? =
            n.takeIf { n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
                ?: n.children.firstNotNullOfOrNull(::walk)
        // Searches each semantics owner of the top activity's Compose scene; firstNotNullOf throws
        // if nothing matches.
        val node = (top as ComponentActivity).composeScene!!.semanticsOwners.firstNotNullOf { walk(it.rootSemanticsNode) }
        tapAt(node.boundsInRoot.center)
    }

    /**
     * Keeps whole printout lines that contain "[toast]", including their leading indentation.
     */
    private fun Device.toasts() = show().lines().filter { "[toast]" in it }

    @Test
    fun listModesShowTheirOrdersAndACardOpensTheDetailWithPackedQuantities() {
        val device = arjunOn("Pending Orders")
        assertTrue(device.waitFor("SO-24101"))
        // tapFirst picks the filter chip above any card that also reads "Hold".
        device.tapFirst("Hold")
        assertTrue(device.waitFor("SO-24102"))
        // The hold list shows hold reasons and drops the pending order.
        assertTrue(device.findNode("Hold Reason:") != null && device.findNode("SO-24101") == null)
        device.tapFirst("Return Summary")
        assertTrue(device.waitFor("RT-24103"))
        assertTrue(device.findNode("Hand Over Returns") != null)
        device.tapFirst("Pending")
        assertTrue(device.waitFor("SO-24101"))
        device.tap("SO-24101")
        // The detail shows the grand total and the rounded payable amount.
        assertTrue(device.waitFor("Grand total ₹2273.60 · Payable ₹2274.00"))
        val texts = device.screenTexts()
        assertTrue(texts.toString(), "Sai Medicos" in texts)
        assertTrue(texts.toString(), "Qty: 2 boxes + 2 strips (22 strips)" in texts) // 20 + 2 free, 10x15
        assertTrue(texts.toString(), "Qty: 1 box (1 box = 10 strips)" in texts)
        assertTrue(texts.toString(), "Qty: 7 bottles" in texts) // syrup 1x100ml: no box level
        device.tap("Back to orders")
        assertTrue(device.waitFor("SO-24101"))
        device.close()
    }

    @Test
    fun aReplyWithoutItsListReadsAsAnEmptyList() {
        // As Retrofit's Gson converter reads a failure, or a summary that leaves its items out.
        val gson = Gson()
        // Both replies leave out their items; the parsed objects must report an empty list, not
        // null, for a failed detail reply and for a scanned order.
        assertEquals(emptyList<Any>(), gson.fromJson("""{"success":false,"message":"Order not found."}""", PendingOrderDetailsResponse::class.java).items)
        val scan = gson.fromJson("""{"success":true,"orders":[{"foc_order_id":"FOC-1"}]}""", WarehouseHandoverScanResponse::class.java)
        assertEquals(emptyList<Any>(), scan.orders.single().items)
    }

    @Test
    fun markingALineDeliveredTakesItFromTheRidersFocStock() {
        val device = arjunOn("Pending Orders")
        assertTrue(device.waitFor("SO-24101"))
        device.tap("SO-24101")
        assertTrue(device.waitFor("Amoxicillin 500 Capsule"))
        device.tap("Amoxicillin 500 Capsule")
        assertTrue(device.waitFor("Hold reason"))
        device.tap("Delivered")
        // The line is delivered out of the rider's own stock.
        assertTrue(device.waitFor("Delivered from: Employee Stock"))
        val toasts = device.toasts()
        // Matches the whole printed toast line, indentation included.
        assertTrue(toasts.toString(), "  [toast] Marked as delivered." in toasts)
        assertTrue(device.findNode("Hold reason") == null)
        device.open("Material Summary") // the 10 strips came out of FOC-25-0101's 20
        // Delivering 10 strips leaves 85 − 10 = 75 remaining.
        assertTrue(device.waitFor("Items 4 · Qty 85 · Delivered 10 · Remaining 75"))
        device.close()
    }

    @Test
    fun deliveryIsRefusedWhenLiveFocStockIsShort() {
        val device = arjunOn("Pending Orders")
        assertTrue(device.waitFor("SO-24101"))
        device.tapFirst("Hold")
        assertTrue(device.waitFor("SO-24102"))
        device.tap("SO-24102")
        assertTrue(device.waitFor("Cetirizine 10 Tablet"))
        device.tap("Cetirizine 10 Tablet")
        assertTrue(device.waitFor("Hold reason"))
        device.tap("Delivered")
        // The line needs 30 strips but the rider's live FOC stock holds 18, so delivery is
        // refused.
        assertTrue(device.waitFor("Required: 30, Available: 18. Cannot mark delivered."))
        // 18 strips at 10 per box read as 1 box + 8 strips.
        assertTrue(device.findNode("Live allocated FOC stock: 1 box + 8 strips (18 strips)") != null)
        device.tap("Cancel")
        // Cancelling leaves the line on hold.
        assertTrue(device.waitFor("Status: Hold"))
        device.close()
    }

    @Test
    fun holdWithAReasonShowsTheReasonOnTheCard() {
        val device = arjunOn("Pending Orders")
        assertTrue(device.waitFor("SO-24101"))
        device.tapFirst("Hold")
        assertTrue(device.waitFor("SO-24102"))
        device.tap("SO-24102")
        assertTrue(device.waitFor("Pantoprazole 40 Tablet"))
        device.tap("Pantoprazole 40 Tablet")
        assertTrue(device.waitFor("Hold reason"))
        device.type("Hold reason", "Shop shut for renovation")
        device.tap("Hold")
        // The hold dialog must close before the reloaded detail is checked.
        device.waitGone("Hold reason")
        assertTrue(device.waitFor("Shop shut for renovation")) // the line's remarks after the reload
        device.tap("Back to orders")
        assertTrue(device.waitFor("Hold Reason: Shop shut for renovation"))
        // The card flags that the hold reason was changed.
        assertTrue(device.findNode("Reason changed") != null)
        device.close()
    }

    @Test
    fun returnsPickedUpAreHandedOverByScanningTheWarehouseQr() {
        // Saves the shared camera picture so finally can restore it.
        val before = CameraStandIn.picture
        val device = arjunOn("Pending Orders")
        try {
            assertTrue(device.waitFor("SO-24101"))
            device.tapFirst("Return Summary")
            assertTrue(device.waitFor("RT-24103"))
            device.tap("RT-24103")
            assertTrue(device.waitFor("Diclofenac Gel 30g"))
            device.tap("Diclofenac Gel 30g")
            assertTrue(device.waitFor("Picked Up"))
            device.tap("Picked Up")
            assertTrue(device.waitFor("Delivered from: Customer Return"))
            device.tap("Back to orders")

            // The camera now sees the warehouse returns QR, which the handover scan reads.
            device.camera(qrPng("WH-MUM-01-RETURNS"))
            assertTrue(device.waitFor("Hand Over Returns"))
            device.tap("Hand Over Returns")
            // The handover waits on the server, so 20 seconds are allowed.
            assertTrue(device.waitFor("Returns Handed Over", 20_000))
            assertTrue(device.findNode("Received by: Andheri Central Warehouse") != null)
            assertTrue(device.findNode("Orders handed over: 1") != null)
            device.tap("Done")
            device.waitGone("Returns Handed Over")

            // Nothing is held any more: the server refuses a second handover.
            device.tap("Hand Over Returns")
            assertTrue(device.waitFor("Handover Failed", 20_000))
            assertTrue(device.findNode("You hold no return pickups to hand over.") != null)
            device.tap("Close")
            // The failure dialog must close before the test ends.
            device.waitGone("Handover Failed")
        } finally {
            device.camera(before)
            device.close()
        }
    }

    @Test
    fun anUnknownQrIsRefusedWithTheServersMessage() {
        val before = CameraStandIn.picture
        val device = arjunOn("Pending Orders")
        try {
            assertTrue(device.waitFor("SO-24101"))
            device.tapFirst("Return Summary")
            // The camera sees a QR the server does not know.
            device.camera(qrPng("NOT-A-HANDOVER-QR"))
            assertTrue(device.waitFor("Hand Over Returns"))
            device.tap("Hand Over Returns")
            assertTrue(device.waitFor("Handover Failed", 20_000))
            assertTrue(device.findNode("This QR code is invalid or has expired. Ask for a new one.") != null)
        } finally {
            device.camera(before)
            device.close()
        }
    }

    @Test
    fun materialSummaryFiltersOrdersAndMarksOneReceived() {
        val device = arjunOn("Material Summary")
        assertTrue(device.waitFor("FOC-25-0101"))
        device.tapFirst("Received")
        assertTrue(device.waitFor("Total value: ₹540.00")) // FOC-25-0088: 30 Cetirizine strips at ₹18
        assertTrue(device.findNode("FOC-25-0088") != null && device.findNode("FOC-25-0101") == null)
        device.tapFirst("Pending")
        assertTrue(device.waitFor("FOC-25-0101"))
        device.tap("FOC-25-0101")
        assertTrue(device.waitFor("Mark as Received"))
        assertTrue(device.waitFor("Qty: 4 boxes (4 boxes = 40 strips)")) // 40 Paracetamol strips, 10x15
        device.tap("Mark as Received")
        assertTrue(device.waitFor("Status: Received"))
        assertTrue(device.findNode("Mark as Received") == null)
        device.tap("Back to FOC orders")
        device.waitMs(500)
        device.tapFirst("Received")
        assertTrue(device.waitFor("FOC-25-0101"))
        // Both received orders now count towards the total value.
        assertTrue(device.waitFor("Total value: ₹6210.00"))
        device.close()
    }

    /** Imran, signed in over HTTP only, shows his "Receive Return Pickup QR": its token. */
    private fun imranReturnQrToken(): String =
        call("riderone_app_generate_return_transfer_qr.php", session("07012345678"))["qr_token"].asString

    @Test
    fun aPickedUpReturnIsTransferredToTheRiderWhoseQrIsScanned() {
        val before = CameraStandIn.picture
        val token = imranReturnQrToken()
        // This rider holds the return pickup RT-24106.
        val device = onDashboard(NEHA).apply { open("Pending Orders") }
        try {
            assertTrue(device.waitFor("Return Summary"))
            device.tapFirst("Return Summary")
            assertTrue(device.waitFor("RT-24106"))
            device.tap("RT-24106")
            assertTrue(device.waitFor("Ambroxol Cough Syrup 100ml"))
            device.tap("Ambroxol Cough Syrup 100ml")
            assertTrue(device.waitFor("Picked Up"))
            device.tap("Picked Up")
            assertTrue(device.waitFor("Delivered from: Customer Return"))

            device.open("Material Summary")
            assertTrue(device.waitFor("RTFOC-RT-24106"))
            device.tap("RTFOC-RT-24106")
            // The first scan reads a QR that is not a return token, so the transfer fails.
            device.camera(qrPng("NOT-A-RETURN-QR"))
            assertTrue(device.waitFor("Transfer to Rider"))
            device.tap("Transfer to Rider")
            assertTrue(device.waitFor("Transfer Failed", 20_000))
            assertTrue(device.findNode("This QR code is invalid or has expired. Ask for a new one.") != null)
            device.tap("Close")
            device.waitGone("Transfer Failed")
            // Retrying with the same picture fails again; the valid token is then placed before
            // tapping "Scan Again".
            device.tap("Transfer to Rider")
            assertTrue(device.waitFor("Transfer Failed", 20_000))
            device.camera(qrPng(token))
            device.tap("Scan Again")
            assertTrue(device.waitFor("Transfer Successful", 20_000))
            assertTrue(device.findNode("Transferred to: Imran Shaikh") != null)
            device.tap("Done")
            device.waitGone("Transfer Successful")
            // Reads the server's data directly to find which employee now holds the return order.
            val holding = onServer { serverState<Data>("d").focOrders.first { it.focOrderId == "RTFOC-RT-24106" }.employeeId }
            assertEquals("EMP1004", holding)
        } finally {
            device.camera(before)
            device.close()
        }
    }
}
