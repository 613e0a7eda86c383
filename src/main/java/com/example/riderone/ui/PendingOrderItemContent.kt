/*
 * Adds one tappable order card per pending assignment to a lazy list. Each card shows the order ID
 * and a colour-coded status pill, then detail lines that appear only when their text is non-blank,
 * and always ends with the order value. Orders whose ID starts with "RT" (any case) get their own
 * border and ID colour. In RETURN_SUMMARY mode, completed or delivered RT orders read "Picked Up"
 * and the hold line is hidden. Tapping a card writes the order ID and the item into two
 * caller-owned states.
 */
package com.example.riderone.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.riderone.api.PendingOrderAssignmentItem
import java.util.Locale

/**
 * Extension on LazyListScope so the caller can place these cards among its other list entries;
 * selectedOrderId and selectedItem are only written here, never read.
 */
internal fun LazyListScope.pendingOrderItemContent(
    items: List<PendingOrderAssignmentItem>,
    listMode: RiderOneOrdersListMode,
    selectedOrderId: MutableState<String?>,
    selectedItem: MutableState<PendingOrderAssignmentItem?>,
) {
    // No key is passed, so list slots are tracked by position rather than by order ID.
    items(items) { item ->
        val rawStatus = resolveStatus(item)
        // Locale.US makes the status comparison ignore case without depending on the device
        // locale; for example, "DELIVERED" on order "rt9" in RETURN_SUMMARY shows "Picked Up",
        // while "pending" elsewhere becomes "Pending".
        val topStatus = when {
            listMode == RiderOneOrdersListMode.RETURN_SUMMARY &&
                item.orderId.startsWith("RT", ignoreCase = true) &&
                rawStatus.lowercase(Locale.US) in setOf("completed", "delivered") -> "Picked Up"
            else -> rawStatus.replace('_', ' ').replaceFirstChar { ch -> ch.uppercase() }
        }
        // The first colour of each pair is the text colour and the second is the pill background;
        // matching is exact and case-sensitive, and any other label falls back to grey.
        val statusBadge = when (topStatus) {
            "Pending" -> Color(0xFFD97706) to Color(0xFFFFF3E0)
            "Partially Completed" -> Color(0xFF2563EB) to Color(0xFFDBEAFE)
            "Completed" -> Color(0xFF15803D) to Color(0xFFDCFCE7)
            "Hold" -> Color(0xFFD97706) to Color(0xFFFFF3E0)
            "Picked Up" -> Color(0xFF15803D) to Color(0xFFDCFCE7)
            "Cancelled" -> Color(0xFFB91C1C) to Color(0xFFFEE2E2)
            else -> Color(0xFF6B7280) to Color(0xFFF3F4F6)
        }
        val statusText = statusBadge.first
        val statusBackground = statusBadge.second

        // Display strings for the card.
        val customerName = item.customerName?.trim().orEmpty()
        val mobile = item.customerMobile?.trim().orEmpty()
        // Address: replace newlines with space so multi-line addresses look single-line.
        val address = item.customerAddress?.replace('\n', ' ')?.trim().orEmpty()
        // City and pincode grouped as "City - Pincode", or just whichever part is present.
        val cityRaw = item.customerCity?.trim()?.takeIf { it.isNotBlank() }
        val pincodeRaw = item.customerPincode?.trim()?.takeIf { it.isNotBlank() }
        // City "Pune" with pincode "411001" gives "Pune - 411001"; if only one part is present it
        // stands alone, and if both are blank the result is empty, which hides the address line
        // unless an address exists.
        val cityPincode = listOfNotNull(cityRaw, pincodeRaw).joinToString(" - ")
        val holdReason = item.holdReason?.trim().orEmpty()
        // A missing change count is shown as 0.
        val holdCount = item.holdReasonChangeCount ?: 0
        val createdBy = item.orderCreatedByName?.trim().orEmpty()
        val createdAt = item.orderCreatedAt?.trim().orEmpty()
        // Uses the first non-null of the three amounts; the result may still be null and is passed
        // to formatMoney unchanged, since the value line is always drawn.
        val orderValue = item.orderValue ?: item.payableAmount ?: item.grandTotal
        val amountRupees = formatMoney(orderValue)
        // Same case-insensitive "RT" prefix test as the status rule above; here it picks the
        // border and order ID colour.
        val isReturnOrder = item.orderId.startsWith("RT", ignoreCase = true)
        val strokeColor = if (isReturnOrder) Color(0xFF0369A1) else Color(0xFF590836)
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = remember(item) {
                        {
                            // Both states are set on each tap, so the selected ID and item always
                            // refer to the same order.
                            selectedOrderId.value = item.orderId
                            selectedItem.value = item
                        }
                    },
                ),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(
                defaultElevation = 3.dp,
                pressedElevation = 7.dp,
            ),
            border = BorderStroke(1.5.dp, strokeColor),
        ) {
            // The outer column stacks the header row, the divider and the detail lines in that
            // order.
            Column(modifier = Modifier.fillMaxWidth()) {

                // ── Row 1: Order ID  (left)   Status pill  (right) ──────────
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 12.dp, top = 12.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text(
                        text = item.orderId,
                        color = strokeColor,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // RoundedCornerShape(50) rounds corners by 50 percent of the size, giving a
                    // pill shape.
                    Surface(
                        shape = RoundedCornerShape(50),
                        color = statusBackground,
                    ) {
                        Text(
                            text = topStatus,
                            color = statusText,
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }

                HorizontalDivider(color = Color(0xFFE0E0E0))

                // ── Remaining rows: left-bordered info lines ─────────────────
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 14.dp, top = 8.dp, bottom = 10.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Customer Name
                    if (customerName.isNotBlank()) {
                        CardInfoLine(Color(0xFF7C5DD6), customerName)
                    }

                    // Mobile Number
                    if (mobile.isNotBlank()) {
                        CardInfoLine(Color(0xFF0A5FA1), mobile)
                    }

                    // Address + City + Pincode
                    if (address.isNotBlank() || cityPincode.isNotBlank()) {
                        // Blank parts are dropped before joining, so there is no stray comma; for
                        // example, "12 Main Rd" and "Pune - 411001" give "12 Main Rd, Pune -
                        // 411001".
                        CardInfoLine(
                            Color(0xFF0FA798),
                            listOf(address, cityPincode)
                                .filter { it.isNotBlank() }
                                .joinToString(", "),
                        )
                    }

                    // Hold reason and change count; not shown in the return summary.
                    if (
                        listMode != RiderOneOrdersListMode.RETURN_SUMMARY &&
                        holdReason.isNotBlank()
                    ) {
                        // Reads, for example, "Hold: Customer away (Changed 2 times)".
                        CardInfoLine(
                            Color(0xFFB45309),
                            "Hold: $holdReason (Changed $holdCount times)",
                        )
                    }

                    // Order created-by and date
                    if (createdBy.isNotBlank() || createdAt.isNotBlank()) {
                        // The separator appears only when both the creator name and the date are
                        // present; otherwise only the non-blank one is shown.
                        CardInfoLine(
                            Color(0xFF546E7A),
                            listOf(createdBy, createdAt)
                                .filter { it.isNotBlank() }
                                .joinToString(" • "),
                        )
                    }

                    // Order Value (last row — subtle, bold)
                    CardInfoLine(
                        Color(0xFF4CAF50),
                        "Order Value: $amountRupees",
                        valueBold = true,
                    )
                }
            }
        }
    }
}
