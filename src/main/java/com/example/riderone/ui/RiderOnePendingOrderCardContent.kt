/*
 * Renders the body of one order card. A header row shows the order id and a pill-shaped status
 * label. Below it, a stack of icon rows covers the customer, timing, quantity, location, notes,
 * hold details and an optional order-value box. Most rows appear only when their string is
 * non-blank, and each optional row adds its own 5.dp spacer before it, so a skipped row leaves no
 * stray gap. The caller passes in ready-made strings and colours; from the item itself only the
 * order id, quantity, line count and delivery notes are read, and listMode decides whether hold
 * details show and which colours the value box uses.
 */
package com.example.riderone.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Notes
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.AccountCircle
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.riderone.api.PendingOrderAssignmentItem

/**
 * Card body content for an order in the orders list: a coloured header with the
 * order id and status pill, followed by the order details.
 */
@Composable
internal fun ColumnScope.RiderOnePendingOrderCardContent(
    cardHeaderColor: Color,
    item: PendingOrderAssignmentItem,
    statusBg: Color,
    statusLabel: String,
    statusColor: Color,
    customerName: String,
    orderCreatedAt: String,
    createdByName: String,
    customerMobile: String,
    cityPincode: String,
    customerAddress: String,
    listMode: RiderOneOrdersListMode,
    holdReason: String,
    holdReasonChangeCount: Int,
    orderValue: String?,
) {
    // Although the function extends ColumnScope, it wraps everything in its own full-width Column
    // so the header background spans the whole card width.
    Column(modifier = Modifier.fillMaxWidth()) {
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(cardHeaderColor)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = item.orderId,
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            // A 999.dp corner radius is larger than half the pill's height, so both ends stay
            // fully rounded whatever the label length or font size.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(statusBg)
                    .padding(horizontal = 10.dp, vertical = 4.dp),
            ) {
                Text(text = statusLabel, color = statusColor, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            }
        }

        // Body content
        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {

            // The customer row is always shown, with a blank name falling back to "N/A", so it
            // anchors the body and needs no spacer above it.
            OrderInfoRow(Icons.Outlined.Person, customerName.ifBlank { "N/A" }, iconTint = Color(0xFF7C3AED), textColor = Color(0xFF374151), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)

            if (orderCreatedAt.isNotBlank()) {
                Spacer(Modifier.height(5.dp))
                // Only the raw timestamp is tested for blankness; turning it into display text is
                // left to formatOrderDateTime.
                OrderInfoRow(Icons.Outlined.CalendarToday, formatOrderDateTime(orderCreatedAt), iconTint = Color(0xFF2563EB))
            }
            if (createdByName.isNotBlank()) {
                Spacer(Modifier.height(5.dp))
                OrderInfoRow(Icons.Outlined.AccountCircle, createdByName, iconTint = Color(0xFF4F46E5))
            }
            if (customerMobile.isNotBlank()) {
                Spacer(Modifier.height(5.dp))
                OrderInfoRow(Icons.Outlined.Phone, customerMobile, iconTint = Color(0xFF16A34A))
            }
            // Qty + Items inline
            Spacer(Modifier.height(5.dp))
            // The quantity row is always shown, and the items part is appended only for a positive
            // lineItemCount: quantity 3 with count 2 gives "Qty: 3  ·  Items: 2", while count 0
            // gives just "Qty: 3".
            val qtyLabel = buildString {
                append("Qty: ${item.warehouseQtyToDeliver}")
                if (item.lineItemCount > 0) append("  ·  Items: ${item.lineItemCount}")
            }
            OrderInfoRow(Icons.Outlined.Inventory2, qtyLabel, iconTint = Color(0xFFEA580C))

            if (cityPincode.isNotBlank()) {
                Spacer(Modifier.height(5.dp))
                OrderInfoRow(Icons.Outlined.LocationOn, cityPincode, iconTint = Color(0xFFDC2626))
            }
            if (customerAddress.isNotBlank()) {
                Spacer(Modifier.height(5.dp))
                OrderInfoRow(Icons.Outlined.Home, customerAddress, iconTint = Color(0xFF0D9488), maxLines = 2)
            }

            // Both a null and a blank delivery note skip this row.
            item.deliveryNotes?.takeIf { it.isNotBlank() }?.let { note ->
                Spacer(Modifier.height(5.dp))
                OrderInfoRow(Icons.AutoMirrored.Outlined.Notes, note, iconTint = Color(0xFFD97706), maxLines = 2)
            }

            // Hold Reason (Hold tab only)
            if (listMode == RiderOneOrdersListMode.HOLD && holdReason.isNotBlank()) {
                // Hold details appear only in HOLD mode and only with a non-blank reason. The
                // change-count row is nested inside, so it never shows without a reason and only
                // when the count is above zero; a count of 2 reads "Reason changed 2 time(s)".
                Spacer(Modifier.height(5.dp))
                OrderInfoRow(Icons.Default.Warning, "Hold Reason: $holdReason", iconTint = Color(0xFFD97706), maxLines = 3)
                if (holdReasonChangeCount > 0) {
                    Spacer(Modifier.height(5.dp))
                    OrderInfoRow(Icons.Filled.History, "Reason changed $holdReasonChangeCount time(s)", iconTint = Color(0xFF475569))
                }
            }

            // Order Value, when one is given
            if (orderValue != null) {
                // The value block appears whenever orderValue is non-null, even if it is an empty
                // string. A wider 10.dp gap plus a divider set it apart from the detail rows.
                Spacer(Modifier.height(10.dp))
                HorizontalDivider(color = Color(0xFFF3F4F6))
                Spacer(Modifier.height(6.dp))
                val bgColor = when (listMode) {
                    RiderOneOrdersListMode.DELIVERED -> Color(0xFFF0FDF4)
                    RiderOneOrdersListMode.CANCELLED -> Color(0xFFFEF2F2)
                    else           -> Color(0xFFFFFBEB)
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(bgColor)
                        .padding(horizontal = 10.dp, vertical = 7.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("Order Value", color = Color(0xFF6B7280), fontSize = 11.sp, fontWeight = FontWeight.Medium)
                    val valueColor = when (listMode) {
                        RiderOneOrdersListMode.DELIVERED -> Color(0xFF15803D)
                        RiderOneOrdersListMode.CANCELLED -> Color(0xFFB91C1C)
                        else           -> Color(0xFFD97706)
                    }
                    // The rupee sign is prefixed to the string exactly as given; no number
                    // formatting happens here, so the caller must pass an already formatted
                    // amount.
                    Text("₹$orderValue", color = valueColor, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
        }
    }
}
