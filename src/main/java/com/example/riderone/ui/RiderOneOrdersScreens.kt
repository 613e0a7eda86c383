/*
 * Shows a rider's assigned orders as tabbed cards, a detail view for one order with a per-line
 * status dialog, and a QR-driven bulk handover of return orders. The list loads in a
 * LaunchedEffect keyed on reloadTick and is filtered per tab through resolveStatus. Tapping a card
 * sets selectedOrderId, which swaps the whole screen for PendingOrderDetail. Scanning a QR swaps
 * it for ReturnQrScanPanel. State is shared as MutableState objects handed down rather than
 * callbacks. Each action ends by bumping reloadTick, which refetches both the list and any open
 * detail.
 */
package com.example.riderone.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.riderone.PackingUnits
import com.example.riderone.api.BulkReturnHandoverResponse
import com.example.riderone.api.PendingOrderAssignmentItem
import com.example.riderone.api.PendingOrderDetailItem
import com.example.riderone.api.PendingOrderDetailsResponse
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Tabs of the list screen; label is the chip text, and entries order is the chip order.
 */
internal enum class RiderOneOrdersListMode(val label: String) {
    PENDING("Pending"), HOLD("Hold"), DELIVERED("Delivered"), CANCELLED("Cancelled"), RETURN_SUMMARY("Return Summary")
}

/** Order status in the card labels' words, from the line counts when the server sends them. */
internal fun resolveStatus(item: PendingOrderAssignmentItem): String {
    // Null counts count as zero, and the counts win over the server's status text whenever total
    // is positive.
    val total = item.cntTotal ?: 0
    if (total > 0) {
        val delivered = item.cntDelivered ?: 0
        val cancelled = item.cntCancelled ?: 0
        // Branch order matters: all-cancelled must come before the Completed test, which it also
        // satisfies, and Hold comes before partial delivery. For example, total 4, delivered 1,
        // cancelled 0, hold 2 gives "Hold", not "Partially Completed".
        return when {
            cancelled == total -> "Cancelled"
            delivered + cancelled == total -> "Completed"
            (item.cntHold ?: 0) > 0 -> "Hold"
            delivered > 0 -> "Partially Completed"
            else -> "Pending"
        }
    }
    // A blank orderStatus falls back to deliveryStatus. Words split on underscores or spaces are
    // title-cased, so "PARTIALLY_COMPLETED" becomes "Partially Completed" and matches the labels
    // that shows and statusColors compare against.
    val raw = item.orderStatus?.takeIf { it.isNotBlank() } ?: item.deliveryStatus
    return raw.split('_', ' ').filter { it.isNotBlank() }
        .joinToString(" ") { w -> w.lowercase(Locale.US).replaceFirstChar { it.uppercase() } }
}

/**
 * Null becomes a dash. The US locale keeps '.' as the decimal point on any device, with two
 * decimals and no grouping, so 1234.5 becomes "₹1234.50".
 */
internal fun formatMoney(value: Double?): String =
    value?.let { String.format(Locale.US, "₹%.2f", it) } ?: "—"

/**
 * Input in the server pattern is rewritten as day, short month, year and 12-hour time. Anything
 * that fails to parse, or parses to null, is returned exactly as given.
 */
internal fun formatOrderDateTime(raw: String): String = try {
    val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(raw.trim())
    if (date == null) raw else SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(date)
} catch (_: Exception) {
    raw
}

/**
 * Returns a (text colour, background colour) pair. Matching is exact and case-sensitive, so any
 * label not listed, in any other casing, gets the grey pair.
 */
private fun statusColors(label: String): Pair<Color, Color> = when (label) {
    "Completed", "Picked Up" -> Color(0xFF15803D) to Color(0xFFDCFCE7)
    "Partially Completed" -> Color(0xFF2563EB) to Color(0xFFDBEAFE)
    "Cancelled" -> Color(0xFFB91C1C) to Color(0xFFFEE2E2)
    "Pending", "Hold" -> Color(0xFFD97706) to Color(0xFFFFF3E0)
    else -> Color(0xFF6B7280) to Color(0xFFF3F4F6)
}

/**
 * Return Summary selects by the "RT" id prefix alone, whatever the status, so a return order can
 * also appear in a status tab. Pending also holds partially completed orders. A fallback status
 * word that is none of these labels appears in no status tab.
 */
private fun RiderOneOrdersListMode.shows(item: PendingOrderAssignmentItem): Boolean = when (this) {
    RiderOneOrdersListMode.RETURN_SUMMARY -> item.orderId.startsWith("RT", ignoreCase = true)
    RiderOneOrdersListMode.PENDING -> resolveStatus(item) in setOf("Pending", "Partially Completed")
    RiderOneOrdersListMode.HOLD -> resolveStatus(item) == "Hold"
    RiderOneOrdersListMode.DELIVERED -> resolveStatus(item) == "Completed"
    RiderOneOrdersListMode.CANCELLED -> resolveStatus(item) == "Cancelled"
}

/** A line with a thin bar of [accentColor] on its left. */
@Composable
internal fun CardInfoLine(accentColor: Color, value: String, valueBold: Boolean = false) {
    // IntrinsicSize.Min gives the row the text's height, so the bar's fillMaxHeight stretches to
    // the text rather than to the incoming maximum height.
    Row(Modifier.height(IntrinsicSize.Min)) {
        Box(Modifier.width(3.dp).fillMaxHeight().background(accentColor))
        Spacer(Modifier.width(8.dp))
        Text(value, fontSize = 13.sp, fontWeight = if (valueBold) FontWeight.Bold else FontWeight.Normal)
    }
}

/**
 * An icon followed by text, ellipsized at maxLines (one by default). The icon has no content
 * description, so accessibility services skip it.
 */
@Composable
internal fun OrderInfoRow(
    icon: ImageVector,
    text: String,
    iconTint: Color,
    textColor: Color = Color(0xFF4B5563),
    fontSize: TextUnit = 12.sp,
    fontWeight: FontWeight = FontWeight.Normal,
    maxLines: Int = 1,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, tint = iconTint, modifier = Modifier.size(15.dp))
        Spacer(Modifier.width(6.dp))
        Text(text, color = textColor, fontSize = fontSize, fontWeight = fontWeight, maxLines = maxLines, overflow = TextOverflow.Ellipsis)
    }
}

/**
 * A null result hides the success dialog on the list screen.
 */
internal fun clearHandoverResult(handoverResult: MutableState<BulkReturnHandoverResponse?>) {
    handoverResult.value = null
}

/**
 * The failure dialog shows only for a non-blank message, so the empty string hides it.
 */
internal fun clearHandoverError(handoverErrorMsg: MutableState<String>) {
    handoverErrorMsg.value = ""
}

/**
 * No endpoint gives the rider's live allocated FOC stock, so it is summed from the remaining qty of
 * the matching product (and batch, when given) over the lines of the rider's FOC orders, return
 * pickups left out. Null when the server refuses a lookup; network errors propagate.
 */
internal suspend fun fetchLiveAllocatedFocStockQty(
    riderId: String,
    token: String,
    productName: String,
    batchNo: String?,
): Int? {
    // The list is fetched with the "All" filter, and a refused list gives null.
    val list = fetchFocOrderList(riderId, token, "All")
    if (!list.success) return null
    var qty = 0
    // One detail request per non-return order, made one after another. A refused detail aborts
    // with null rather than returning a partial sum.
    for (order in list.items.filter { !it.isReturnPickup }) {
        val detail = fetchFocOrderDetail(riderId, token, order)
        if (!detail.success) return null
        // Names are matched trimmed and case-insensitive, and the batch filter applies only when
        // batchNo is non-blank. A line with a null batch then fails the match, because a null
        // receiver never equals a non-null string. Two matching lines with 3 and 2 remaining give
        // 5.
        qty += detail.items.filter {
            it.materialName.trim().equals(productName.trim(), ignoreCase = true) &&
                (batchNo.isNullOrBlank() || it.batchNo?.trim().equals(batchNo.trim(), ignoreCase = true))
        }.sumOf { it.remainingQty }
    }
    return qty
}

/** Camera QR scan with its own analyzer thread, shut down when the panel leaves. */
@Composable
internal fun ReturnQrScanPanel(title: String, onCancel: () -> Unit, onQrDecoded: (String) -> Unit) {
    // Remembered so the same executor survives recomposition; the DisposableEffect keyed on it
    // disposes of it when the panel leaves composition.
    val analyzerExecutor = remember { Executors.newSingleThreadExecutor() }
    DisposableEffect(analyzerExecutor) { ReturnPickupAnalyzerDisposable(analyzerExecutor) }
    // Remembered with the panel, so the guard resets only when the panel leaves and comes back.
    val decoded = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        QrScanner(analyzerExecutor, { text ->
            // Frames keep coming until the panel leaves: only the first code counts.
            if (!decoded.value) {
                decoded.value = true
                onQrDecoded(text)
            }
        }, Modifier.fillMaxWidth().height(360.dp))
        OutlinedButton(onClick = onCancel) { Text("Cancel") }
    }
}

@Composable
internal fun RiderOnePendingOrdersScreen(riderId: String, riderName: String, token: String) {
    val scope = rememberCoroutineScope()
    val listMode = remember { mutableStateOf(RiderOneOrdersListMode.PENDING) }
    val orders = remember { mutableStateOf<List<PendingOrderAssignmentItem>>(emptyList()) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val selectedOrderId = remember { mutableStateOf<String?>(null) }
    val selectedItem = remember { mutableStateOf<PendingOrderAssignmentItem?>(null) }
    // Incrementing re-keys the loading effect below and triggers a fresh fetch. It is also passed
    // into the detail view so its updates refresh there too.
    val reloadTick = remember { mutableIntStateOf(0) }
    val handoverResult = remember { mutableStateOf<BulkReturnHandoverResponse?>(null) }
    val handoverErrorMsg = remember { mutableStateOf("") }
    val isHandingOver = remember { mutableStateOf(false) }
    var scanning by remember { mutableStateOf(false) }

    // A failure keeps the previous orders list and shows the error beside it. Cancellation, from
    // leaving composition or a newer tick, is rethrown so it is not reported as a network error,
    // and finally clears the loading flag in every case.
    LaunchedEffect(reloadTick.intValue) {
        isLoading.value = true
        try {
            val response = withContext(Dispatchers.IO) { fetchPendingOrderAssignments(riderId, token, riderName) }
            if (response.success) {
                orders.value = response.items
                errorMsg.value = null
            } else {
                errorMsg.value = response.message ?: "Unable to load orders."
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            errorMsg.value = "Network error. Please check your connection and try again."
        } finally {
            isLoading.value = false
        }
    }

    // The detail view replaces everything below, including the handover dialogs. The load effect
    // above still runs, because it is declared before this return.
    if (selectedOrderId.value != null) {
        PendingOrderDetail(riderId, riderName, token, selectedOrderId, selectedItem, reloadTick)
        return
    }
    if (scanning) {
        // Clearing scanning first removes the panel at once. isHandingOver is set before launching
        // so the handover button is disabled meanwhile. The list reloads after the submit whatever
        // its outcome.
        ReturnQrScanPanel("Scan the recipient's QR to hand over returns", onCancel = { scanning = false }) { scannedToken ->
            scanning = false
            isHandingOver.value = true
            // The coroutine uses this screen's scope, so it keeps running after the scan panel
            // leaves composition.
            scope.launch {
                submitBulkReturnHandover(riderId, token, riderName, scannedToken, handoverResult, handoverErrorMsg, isHandingOver)
                reloadTick.intValue++
            }
        }
        return
    }

    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            RiderOneOrdersListMode.entries.forEach { mode ->
                FilterChip(selected = listMode.value == mode, onClick = { listMode.value = mode }, label = { Text(mode.label) })
            }
        }
        // Handover is offered only on the Return Summary tab and stays disabled while one is in
        // flight.
        if (listMode.value == RiderOneOrdersListMode.RETURN_SUMMARY) {
            Button(onClick = { scanning = true }, enabled = !isHandingOver.value) { Text("Hand Over Returns") }
        }
        if (isLoading.value || isHandingOver.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        errorMsg.value?.let { Text(it, color = Color(0xFFB91C1C)) }
        val mode = listMode.value
        val shown = orders.value.filter { mode.shows(it) }
        // Hidden while loading, so an empty list does not flash before the first result; it still
        // shows next to a load error.
        if (shown.isEmpty() && !isLoading.value) Text("No orders.", color = Color(0xFF6B7280))
        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Pending and Return Summary cards come from pendingOrderItemContent; the other tabs
            // build their cards inline below.
            if (mode == RiderOneOrdersListMode.PENDING || mode == RiderOneOrdersListMode.RETURN_SUMMARY) {
                pendingOrderItemContent(shown, mode, selectedOrderId, selectedItem)
            } else {
                items(
                    shown.size,
                    key = PendingOrdersKeyAt({ (it as PendingOrderAssignmentItem).id }, shown),
                    contentType = PendingOrdersContentTypeAt(PendingOrdersNullKey, shown),
                ) { index ->
                    val item = shown[index]
                    // The label is resolved once and drives both the colours and the status text
                    // on the card.
                    val label = resolveStatus(item)
                    val (statusColor, statusBg) = statusColors(label)
                    val isReturnOrder = item.orderId.startsWith("RT", ignoreCase = true)
                    // The click handler is remembered per item, so recomposition does not create a
                    // new one for an unchanged item.
                    Card(
                        onClick = remember(item) { SelectPendingOrderAssignment(selectedOrderId, item, selectedItem) },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                    ) {
                        // Every text field is trimmed and null becomes empty. City and pincode
                        // drop blanks before joining, so "Pune " with a null pincode gives "Pune".
                        // The order value falls back from orderValue to payableAmount to
                        // grandTotal, formatted to two decimals with no currency sign, and is null
                        // only when all three are null.
                        RiderOnePendingOrderCardContent(
                            cardHeaderColor = if (isReturnOrder) Color(0xFF0369A1) else Color(0xFF590836),
                            item = item,
                            statusBg = statusBg,
                            statusLabel = label,
                            statusColor = statusColor,
                            customerName = item.customerName?.trim().orEmpty(),
                            orderCreatedAt = item.orderCreatedAt?.trim().orEmpty(),
                            createdByName = item.orderCreatedByName?.trim().orEmpty(),
                            customerMobile = item.customerMobile?.trim().orEmpty(),
                            cityPincode = listOfNotNull(item.customerCity, item.customerPincode)
                                .map { it.trim() }.filter { it.isNotBlank() }.joinToString(" - "),
                            customerAddress = item.customerAddress?.replace('\n', ' ')?.trim().orEmpty(),
                            listMode = mode,
                            holdReason = item.holdReason?.trim().orEmpty(),
                            holdReasonChangeCount = item.holdReasonChangeCount ?: 0,
                            orderValue = (item.orderValue ?: item.payableAmount ?: item.grandTotal)
                                ?.let { String.format(Locale.US, "%.2f", it) },
                        )
                    }
                }
            }
        }
    }

    // Null parts are dropped and the rest go on separate lines; recipientName is preferred over
    // warehouseName. Dismissing and pressing the button both clear the result.
    handoverResult.value?.let { result ->
        AlertDialog(
            onDismissRequest = clearHandoverResultAction(handoverResult),
            title = { Text("Returns Handed Over") },
            text = {
                Text(
                    listOfNotNull(
                        result.message,
                        "Orders handed over: ${result.ordersHandled}",
                        result.totalQty?.let { "Total qty: $it" },
                        (result.recipientName ?: result.warehouseName)?.let { "Received by: $it" },
                    ).joinToString("\n")
                )
            },
            confirmButton = {
                Button(
                    onClick = clearHandoverResultAction(handoverResult),
                    content = ComposableSingletonsRiderOneDashboardScreenKt.doneLabel,
                )
            },
        )
    }
    // Shown while the message is non-blank; closing it clears the message.
    if (handoverErrorMsg.value.isNotBlank()) {
        AlertDialog(
            onDismissRequest = clearHandoverErrorAction(handoverErrorMsg),
            title = { Text("Handover Failed") },
            text = { Text(handoverErrorMsg.value) },
            confirmButton = { TextButton(onClick = clearHandoverErrorAction(handoverErrorMsg)) { Text("Close") } },
        )
    }
}

/**
 * Renders a count through PackingUnits.formatHierarchy using this line's packing, category and
 * unit fields.
 */
private fun PendingOrderDetailItem.qty(count: Int): String =
    PackingUnits.formatHierarchy(count, packing, category, stripsPerBox, unitsPerBox, baseUnit).line()

@Composable
private fun PendingOrderDetail(
    riderId: String,
    riderName: String,
    token: String,
    selectedOrderId: MutableState<String?>,
    selectedItem: MutableState<PendingOrderAssignmentItem?>,
    reloadTick: MutableIntState,
) {
    // The parent calls this only with an id set; the guard covers a null seen during
    // recomposition.
    val orderId = selectedOrderId.value ?: return
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The "RT" prefix marks a return pickup. It changes the confirm button's label and is passed
    // into the status update.
    val isReturnPickupOrder = orderId.startsWith("RT", ignoreCase = true)
    // details and errorMsg are keyed on orderId and start empty for each order opened. The unkeyed
    // states below keep their values across orders.
    val details = remember(orderId) { mutableStateOf<PendingOrderDetailsResponse?>(null) }
    val errorMsg = remember(orderId) { mutableStateOf<String?>(null) }
    val statusPickerItem = remember { mutableStateOf<PendingOrderDetailItem?>(null) }
    val qtyWarning = remember { mutableStateOf<String?>(null) }
    val isUpdatingItemStatus = remember { mutableStateOf(false) }
    val liveAllocatedFocStock = remember { mutableStateOf<Int?>(null) }

    // Reruns when another order opens or reloadTick changes. There is no loading flag, and on
    // failure the previous details stay on screen under the error.
    LaunchedEffect(orderId, reloadTick.intValue) {
        try {
            val response = withContext(Dispatchers.IO) { fetchPendingOrderDetails(riderId, token, riderName, orderId) }
            if (response.success) {
                details.value = response
                errorMsg.value = null
            } else {
                errorMsg.value = response.message ?: "Unable to load the order."
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            errorMsg.value = "Network error. Please check your connection and try again."
        }
    }

    val summary = details.value?.orderSummary
    LazyColumn(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            // Clearing the selection makes the parent show the list again on its next composition.
            TextButton(onClick = {
                selectedOrderId.value = null
                selectedItem.value = null
            }) { Text("Back to orders") }
            Text(orderId, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            (summary?.customerName ?: selectedItem.value?.customerName)?.let { Text(it, fontWeight = FontWeight.SemiBold) }
            // Drops the missing parts and joins the rest as "creator • formatted date".
            val created = listOfNotNull(summary?.createdByName, summary?.createdAt?.let { formatOrderDateTime(it) })
            if (created.isNotEmpty()) Text(created.joinToString(" • "), fontSize = 12.sp, color = Color(0xFF6B7280))
            if (summary != null) {
                Text("Subtotal ${formatMoney(summary.subtotal)} · Tax ${formatMoney(summary.taxTotal)} · Round off ${formatMoney(summary.roundOff)}", fontSize = 13.sp)
                Text("Grand total ${formatMoney(summary.grandTotal)} · Payable ${formatMoney(summary.payableAmount)}", fontWeight = FontWeight.SemiBold)
            }
            errorMsg.value?.let { Text(it, color = Color(0xFFB91C1C)) }
        }
        items(details.value?.items.orEmpty(), key = { it.id }) { line ->
            val status = line.itemDeliveryStatus?.takeIf { it.isNotBlank() } ?: "Pending"
            // Statuses are compared in lower case, so "Picked Up" counts as finished. Finished
            // lines get a disabled card and cannot open the dialog.
            val open = status.lowercase(Locale.US) !in setOf("delivered", "picked up", "cancelled")
            // Opening the dialog clears any warning and stock figure left from a previous line.
            Card(
                onClick = {
                    statusPickerItem.value = line
                    qtyWarning.value = null
                    liveAllocatedFocStock.value = null
                },
                enabled = open,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    Text(line.productName, fontWeight = FontWeight.SemiBold)
                    Text("Batch: ${line.batchNo?.takeIf { it.isNotBlank() } ?: "N/A"}", fontSize = 12.sp)
                    Text("Qty: ${line.qty(line.totalRequiredQty)}", fontSize = 13.sp)
                    Text("Ordered ${line.orderedQty} + Free ${line.freeQty}", fontSize = 12.sp, color = Color(0xFF6B7280))
                    Text("Status: $status", fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = statusColors(status).first)
                    line.deliveredFrom?.takeIf { it.isNotBlank() }?.let { Text("Delivered from: $it", fontSize = 12.sp) }
                    line.remarks?.takeIf { it.isNotBlank() }?.let { Text(it, fontSize = 12.sp, color = Color(0xFF6B7280)) }
                }
            }
        }
    }

    statusPickerItem.value?.let { line ->
        var reason by remember(line) { mutableStateOf("") }
        // While busy, outside taps and both dismiss buttons do nothing, so the dialog stays up
        // until the request ends.
        val busy = isUpdatingItemStatus.value
        AlertDialog(
            onDismissRequest = { if (!busy) statusPickerItem.value = null },
            title = { Text(line.productName) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Required: ${line.qty(line.totalRequiredQty)}")
                    // Appears only once liveAllocatedFocStock is non-null; this dialog only clears
                    // it, and the update call below receives the state.
                    liveAllocatedFocStock.value?.let { Text("Live allocated FOC stock: ${line.qty(it)}") }
                    OutlinedTextField(value = reason, onValueChange = { reason = it }, label = { Text("Hold reason") })
                    qtyWarning.value?.let { Text(it, color = Color(0xFFB91C1C), fontSize = 13.sp) }
                    if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
                }
            },
            confirmButton = {
                Button(enabled = !busy, onClick = {
                    isUpdatingItemStatus.value = true
                    qtyWarning.value = null
                    scope.launch {
                        // The busy flag is set and the warning cleared before launching, so
                        // repeated taps are ignored. This callee gets every state it may change,
                        // busy included; nothing here resets busy after it returns.
                        updatePendingOrderItemStatus(
                            isReturnPickupOrder, line.totalRequiredQty, line, context, riderId, token,
                            liveAllocatedFocStock, qtyWarning, orderId, statusPickerItem, reloadTick, isUpdatingItemStatus,
                        )
                    }
                }) { Text(if (isReturnPickupOrder) "Picked Up" else "Delivered") }
            },
            dismissButton = {
                Row {
                    // Hold needs a non-blank reason, and the reason is sent trimmed. Like the
                    // confirm button, it hands the busy flag to the callee.
                    TextButton(enabled = !busy && reason.isNotBlank(), onClick = {
                        isUpdatingItemStatus.value = true
                        qtyWarning.value = null
                        scope.launch {
                            submitHoldStatus(
                                context, riderId, token, orderId, line, reason.trim(),
                                statusPickerItem, reloadTick, qtyWarning, isUpdatingItemStatus,
                            )
                        }
                    }) { Text("Hold") }
                    // Cancel is disabled while busy, so an in-flight update cannot lose its
                    // dialog.
                    TextButton(enabled = !busy, onClick = { statusPickerItem.value = null }) { Text("Cancel") }
                }
            },
        )
    }
}
