/*
 * Renders one entry of a cash transfer history list as a card inside a lazy list. The class holds
 * the entries, colours and date formatters. Its Content extension takes an index and sorts the
 * entry into collected, received or sent. It then picks an amount, a date and party names and ids
 * through null-or-blank fallback chains. It lays these out as an amount and status badge, then
 * From and To rows, then a date row. Each row keeps remembered name font sizes that its detail
 * rows can shrink.
 */
package com.example.riderone.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.riderone.api.CashTransferHistoryItem

import java.text.SimpleDateFormat

/**
 * Bundles what every row needs. The lazyListScope is used only to reach the formatHistoryDate
 * extension, and the two SimpleDateFormat instances are handed to it unchanged.
 */
internal class RiderOneCashTransferHistoryItem(
    private val items: List<CashTransferHistoryItem>,
    private val hReceiveGreen: Color,
    private val hSentBlue: Color,
    private val hCardBg: Color,
    private val lazyListScope: LazyListScope,
    private val historyDateFormatter: SimpleDateFormat,
    private val historyDateParser: SimpleDateFormat,
    private val hMuted: Color,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val item = items[index]
    // A null or blank type falls back to transfer. The match against collection is exact and
    // case-sensitive, so any other spelling is handled as a transfer.
    val type = item.type?.takeIf { it.isNotBlank() } ?: "transfer"
    val isCollection = type == "collection"

    // A non-collection entry counts as received only when receiveAmount is present. For example,
    // type transfer with receiveAmount 500 becomes RECEIVED, while the same entry with
    // receiveAmount null becomes SENT.
    val isReceived = isCollection || item.receiveAmount != null
    // All four when blocks test the cases in the same order, collection first. A collection that
    // also carries receiveAmount therefore still gets the collection colours and label.
    val accentColor = when {
        isCollection -> Color(0xFF047857)
        isReceived   -> hReceiveGreen
        else         -> hSentBlue
    }
    val statusBg = when {
        isCollection -> Color(0xFFD1FAE5)
        isReceived   -> Color(0xFFDCFCE7)
        else         -> Color(0xFFDBEAFE)
    }
    val borderColor = when {
        isCollection -> Color(0xFF34D399)
        isReceived   -> Color(0xFF22C55E)
        else         -> Color(0xFFEF4444)
    }
    val statusLabel = when {
        isCollection -> "COLLECTED"
        isReceived   -> "RECEIVED"
        else         -> "SENT"
    }

    // Takes the first amount present, in receive, transfer, amount order. The plain amount counts
    // only when above zero, so an entry with both optional amounts null and amount 0 shows no
    // figure.
    val amt = item.receiveAmount ?: item.transferAmount ?: item.amount.takeIf { it > 0 }
    // The raw date is the first non-blank of receiveDate, transferDate and transferDatetimeIst. If
    // all three are blank, the last takeIf yields null, and that null is what formatHistoryDate
    // receives.
    val dateStr = lazyListScope.formatHistoryDate(
        historyDateFormatter,
        historyDateParser,
        item.receiveDate?.takeIf { it.isNotBlank() }
            ?: item.transferDate?.takeIf { it.isNotBlank() }
            ?: item.transferDatetimeIst.takeIf { it.isNotBlank() }
    )
    // For collections the sender is the customer, falling back to the sending employee and then to
    // the literal Customer. Other types use the employee name or a dash.
    val senderLabel: String = if (isCollection) {
        item.customerName?.takeIf { it.isNotBlank() }
            ?: item.fromEmployeeName?.takeIf { it.isNotBlank() }
            ?: "Customer"
    } else {
        item.fromEmployeeName?.takeIf { it.isNotBlank() } ?: "—"
    }
    val receiverLabel = item.toEmployeeName?.takeIf { it.isNotBlank() } ?: "—"
    // Ids follow the same fallback order as the names, but a collection with no ids ends in a dash
    // rather than Customer.
    val senderId   = if (isCollection) {
        item.customerId?.takeIf { it.isNotBlank() }
            ?: item.fromEmployeeId?.takeIf { it.isNotBlank() }
            ?: "—"
    } else { item.fromEmployeeId?.takeIf { it.isNotBlank() } ?: "—" }
    val receiverId = item.toEmployeeId?.takeIf { it.isNotBlank() } ?: "—"

    // Name font sizes restart at 13.sp whenever the shown name changes
    var senderNameSize   by remember(senderLabel)   { mutableStateOf(13.sp) }
    var receiverNameSize by remember(receiverLabel) { mutableStateOf(13.sp) }

    Card(
        modifier  = Modifier.fillMaxWidth().padding(vertical = 5.dp),
        shape     = RoundedCornerShape(16.dp),
        colors    = CardDefaults.cardColors(containerColor = hCardBg),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        border    = BorderStroke(1.5.dp, borderColor)
    ) {
        // IntrinsicSize.Min gives the Row a definite height taken from its children, so the 5.dp
        // accent bar with fillMaxHeight stretches to match the text column.
        Row(modifier = Modifier.height(IntrinsicSize.Min)) {
            Box(
                modifier = Modifier
                    .width(5.dp)
                    .fillMaxHeight()
                    .background(
                        Brush.verticalGradient(
                            listOf(accentColor, accentColor.copy(alpha = 0.5f))
                        )
                    )
            )
            Column(
                modifier            = Modifier
                    .weight(1f)
                    .padding(horizontal = 12.dp, vertical = 9.dp),
                verticalArrangement = Arrangement.spacedBy(0.dp)
            ) {
                Row(
                    modifier          = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // With no amount, a weighted spacer takes the amount's place so the status
                    // badge stays pushed to the right end.
                    if (amt != null) {
                        Row(
                            verticalAlignment = Alignment.Bottom,
                            modifier          = Modifier.weight(1f)
                        ) {
                            Text("₹", fontWeight = FontWeight.ExtraBold, fontSize = 16.sp,
                                color = accentColor, modifier = Modifier.padding(bottom = 1.dp))
                            Spacer(Modifier.width(1.dp))
                            // The format always shows two decimals, so 1250.5 renders as 1250.50.
                            // One line with an ellipsis keeps a long figure from wrapping beside
                            // the badge.
                            Text(
                                "%.2f".format(amt),
                                fontWeight = FontWeight.ExtraBold,
                                fontSize   = 19.sp,
                                color      = accentColor,
                                maxLines   = 1,
                                overflow   = TextOverflow.Ellipsis
                            )
                        }
                    } else {
                        Spacer(Modifier.weight(1f))
                    }
                    Spacer(Modifier.width(6.dp))
                    Surface(
                        shape = RoundedCornerShape(20.dp),
                        color = statusBg,
                        modifier = Modifier.padding(start = 4.dp)
                    ) {
                        Text(
                            statusLabel,
                            modifier   = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                            fontSize   = 8.sp,
                            fontWeight = FontWeight.Bold,
                            color      = accentColor
                        )
                    }
                }

                Spacer(modifier = Modifier.height(6.dp))
                HorizontalDivider(color = RiderOneColors.HDivider.copy(alpha = 0.5f),
                    thickness = 1.dp, modifier = Modifier.fillMaxWidth())
                Spacer(modifier = Modifier.height(7.dp))

                // Each onShrink call lowers the sender size by 0.5.sp, for example from 13.sp to
                // 12.5.sp. Because the state is remembered per label, the smaller size persists
                // across recompositions until the shown name changes.
                CashTransferDetailRow(
                    fieldLabel = "From",
                    name       = senderLabel,
                    nameSize   = senderNameSize,
                    onShrink   = { senderNameSize = (senderNameSize.value - 0.5f).sp },
                    id         = senderId,
                )
                Spacer(modifier = Modifier.height(3.dp))
                CashTransferDetailRow(
                    fieldLabel = "To",
                    name       = receiverLabel,
                    nameSize   = receiverNameSize,
                    onShrink   = { receiverNameSize = (receiverNameSize.value - 0.5f).sp },
                    id         = receiverId,
                )

                Spacer(modifier = Modifier.height(6.dp))
                HorizontalDivider(color = RiderOneColors.HDivider.copy(alpha = 0.5f),
                    thickness = 1.dp, modifier = Modifier.fillMaxWidth())
                Spacer(modifier = Modifier.height(5.dp))

                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier          = Modifier.fillMaxWidth()
                ) {
                    Icon(
                        imageVector        = Icons.Outlined.CalendarToday,
                        contentDescription = "Date",
                        tint               = hMuted,
                        modifier           = Modifier.size(11.dp)
                    )
                    Spacer(Modifier.width(4.dp))
                    // Shows whatever formatHistoryDate returned for the chosen raw date, kept to
                    // one line.
                    Text(
                        text       = dateStr,
                        fontSize   = 10.sp,
                        color      = hMuted,
                        fontWeight = FontWeight.Medium,
                        maxLines   = 1
                    )
                    // The trailing weighted spacer fills the remaining width, keeping the icon and
                    // date at the start of the row.
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
    }
}
