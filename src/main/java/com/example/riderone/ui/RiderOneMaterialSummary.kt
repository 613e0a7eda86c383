/*
 * Shows a rider's FOC orders as a filterable list with an approximate total value, and shows one
 * order's detail in place of the list when an order is picked. The list screen keeps its filter,
 * loading flag, error, orders and total in remembered state objects. The loader writes these from
 * a coroutine, and the chip row and cards read them. Setting the selected-order state swaps the
 * list for the detail view, and clearing it returns to the list and starts a new load. The detail
 * view fetches the order's header and lines, lets a pending order be marked received, and lets a
 * picked-up return pickup go to another rider after a QR scan.
 */
package com.example.riderone.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.riderone.PackingUnits
import com.example.riderone.api.FocOrderHeader
import com.example.riderone.api.FocOrderItem
import com.example.riderone.api.FocOrderLineItem
import com.example.riderone.api.TransferReturnPickupResponse
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Loads the rider's FOC orders for [filter] on [scope]; the total is the orders' approximate value. */
internal fun loadRiderOneMaterialSummary(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    riderId: String,
    token: String,
    orders: MutableState<List<FocOrderItem>>,
    totalValue: MutableDoubleState,
    filter: String,
) {
    // The launch returns at once, so callers see the outcome only through the passed state
    // objects, which Compose observes.
    scope.launch {
        isLoading.value = true
        // Clearing the old error first means a retry that succeeds leaves no stale message on
        // screen.
        errorMsg.value = null
        try {
            // Only the request runs on the IO dispatcher; the state writes that follow run back on
            // the scope's own dispatcher.
            val response = withContext(Dispatchers.IO) { fetchFocOrderList(riderId, token, filter) }
            if (response.success) {
                orders.value = response.items
                // The total is the sum of each order's approximate value, e.g. orders worth 120.0
                // and 80.5 give 200.5, and an empty list gives 0.0.
                totalValue.doubleValue = response.items.sumOf { it.approxTotalValue }
            } else {
                // On failure the orders and total keep their previous values; a null server
                // message falls back to the fixed text.
                errorMsg.value = response.message ?: "Unable to load FOC orders."
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that leaving the screen stops the coroutine instead of
            // reaching the general branch below and showing a network error.
            throw e
        } catch (_: Exception) {
            errorMsg.value = "Network error. Please try again."
        } finally {
            // The finally block runs after success, failure and cancellation alike, so the
            // progress bar is cleared in every outcome.
            isLoading.value = false
        }
    }
}

/**
 * Sets the header and every line to Received in memory only, without a request. A null header
 * stays null, and the line list keeps its length and order.
 */
internal fun applyReceivedStateLocally(
    headerState: MutableState<FocOrderHeader?>,
    lineItemsState: MutableState<List<FocOrderLineItem>>,
) {
    headerState.value = headerState.value?.copy(status = "Received")
    lineItemsState.value = lineItemsState.value.map { it.copy(status = "Received") }
}

/**
 * Shows one order in a clickable card; the detail view reuses it with an empty click handler and a
 * status that may differ from the list's.
 */
@Composable
internal fun FocOrderCard(order: FocOrderItem, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(order.focOrderId, fontWeight = FontWeight.Bold, color = Color(0xFF590836))
                Text(order.status, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
            Text(order.orderTitle, fontWeight = FontWeight.SemiBold)
            // The Return Pickup tag appears only for orders flagged as return pickups.
            if (order.isReturnPickup) Text("Return Pickup", fontSize = 12.sp, color = Color(0xFF0369A1))
            Text(
                "Items ${order.totalItems} · Qty ${order.totalQty} · Delivered ${order.totalDeliveredQty} · Remaining ${order.totalRemainingQty}",
                fontSize = 12.sp,
            )
            Text("Approx. value ${formatMoney(order.approxTotalValue)} · FY ${order.financialYear}", fontSize = 12.sp)
            Text("${order.createdByName} • ${formatOrderDateTime(order.createdAt)}", fontSize = 12.sp, color = Color(0xFF6B7280))
            // Notes appear only when present and not blank, so whitespace-only notes add no empty
            // line.
            order.notes?.takeIf { it.isNotBlank() }?.let { Text(it, fontSize = 12.sp, color = Color(0xFF6B7280)) }
        }
    }
}

/**
 * Shows one order line as a card that cannot be clicked.
 */
@Composable
internal fun FocLineItemCard(line: FocOrderLineItem) {
    // Each quantity on the card goes through the same packing breakdown. It uses the line's
    // category, or its material category if that is null, and its base unit, or its unit label if
    // that is null.
    fun qty(n: Int) = PackingUnits.formatHierarchy(
        n, line.packing, line.category ?: line.materialCategory, line.stripsPerBox, line.unitsPerBox, line.baseUnit ?: line.unitLabel,
    ).line()
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(line.materialName, fontWeight = FontWeight.SemiBold)
            // A null or blank batch number shows as N/A.
            Text("${line.materialCategory} · Batch: ${line.batchNo?.takeIf { it.isNotBlank() } ?: "N/A"}", fontSize = 12.sp)
            Text("Qty: ${qty(line.quantity)}", fontSize = 13.sp)
            Text("Delivered: ${qty(line.deliveredQty)} · Remaining: ${qty(line.remainingQty)}", fontSize = 12.sp)
            Text(
                "${formatMoney(line.approxUnitPrice)} / ${line.unitLabel} · Total ${formatMoney(line.approxTotalPrice)}",
                fontSize = 12.sp,
            )
            Text("Status: ${line.status}", fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            line.notes?.takeIf { it.isNotBlank() }?.let { Text(it, fontSize = 12.sp, color = Color(0xFF6B7280)) }
        }
    }
}

/**
 * Root of the rider's FOC screen, which switches between the order list and one order's detail.
 */
@Composable
internal fun RiderOneMaterialSummaryScreen(riderId: String, riderName: String, token: String) {
    val scope = rememberCoroutineScope()
    // The list is remembered, so it keeps one instance across recompositions; its first entry,
    // All, is the starting filter.
    val filters = remember { listOf("All", "Pending", "Received", "Completed") }
    val statusFilterState = remember { mutableStateOf(filters.first()) }
    val isLoadingState = remember { mutableStateOf(false) }
    val errorMsgState = remember { mutableStateOf<String?>(null) }
    val ordersState = remember { mutableStateOf<List<FocOrderItem>>(emptyList()) }
    val totalValueState = remember { mutableDoubleStateOf(0.0) }
    val selectedOrderState = remember { mutableStateOf<FocOrderItem?>(null) }
    // The value is read once per composition; the effect key and the branch below both depend on
    // it.
    val selected = selectedOrderState.value

    // Loads on entry and again on coming back from an order, whose status may have changed.
    LaunchedEffect(selected == null) {
        // The effect key is a boolean, so the effect restarts only when a selection starts or
        // ends. When a selection starts, this check fails and no load runs.
        if (selected == null) {
            loadRiderOneMaterialSummary(
                scope, isLoadingState, errorMsgState, riderId, token, ordersState, totalValueState, statusFilterState.value,
            )
        }
    }
    // Returning early replaces the whole list UI with the detail. The list's state stays
    // remembered here, so the last orders still show until the reload after returning finishes.
    if (selected != null) {
        FocOrderDetail(riderId, riderName, token, selected, selectedOrderState)
        return
    }

    // The chip item gets the filter state together with every state the loader writes, alongside
    // the scope and credentials.
    val chip = RiderOneMaterialSummaryFilterItem(
        filters, Color(0xFF590836), scope, riderId, token,
        statusFilterState, isLoadingState, errorMsgState, ordersState, totalValueState,
    )
    val orders = ordersState.value
    val orderContent = FocOrderItemContent(orders, selectedOrderState)
    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Chips are listed by index into filters, and each one is drawn through the chip
            // object's invoke.
            items(
                filters.size,
                key = MaterialSummaryItemKey({ it as String }, filters),
                contentType = MaterialSummaryItemContentType(MaterialSummaryNoKey, filters),
            ) { index -> with(chip) { invoke(index) } }
        }
        Text("Total value: ${formatMoney(totalValueState.doubleValue)}", fontWeight = FontWeight.Bold)
        if (isLoadingState.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        errorMsgState.value?.let { Text(it, color = Color(0xFFB91C1C)) }
        // The empty message waits until loading ends, so it does not flash during a fetch. After a
        // failed load that leaves the list empty, it shows together with the error.
        if (orders.isEmpty() && !isLoadingState.value) Text("No FOC orders.", color = Color(0xFF6B7280))
        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Orders are listed by index; the lambda passed for keys reads each order's
            // focOrderId.
            items(
                orders.size,
                key = FocOrderKeyLookup({ it.focOrderId }, orders),
                contentType = FocOrderContentTypeLookup(NoFocOrderKey, orders),
            ) { index -> with(orderContent) { invoke(index) } }
        }
    }
}

/**
 * Detail view for one order. Loading, marking received and the QR transfer all write to state
 * remembered here, and the scanner flag decides whether the scanner or the detail is drawn.
 */
@Composable
private fun FocOrderDetail(
    riderId: String,
    riderName: String,
    token: String,
    order: FocOrderItem,
    selectedOrderState: MutableState<FocOrderItem?>,
) {
    // The context is captured here because the mark-received call below runs outside composition.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val headerState = remember { mutableStateOf<FocOrderHeader?>(null) }
    val lineItemsState = remember { mutableStateOf<List<FocOrderLineItem>>(emptyList()) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val isMarkingReceivedState = remember { mutableStateOf(false) }
    // The transfer result and the transfer error each drive one of the two dialogs at the end of
    // this function.
    val transferResult = remember { mutableStateOf<TransferReturnPickupResponse?>(null) }
    val transferErrorMsg = remember { mutableStateOf<String?>(null) }
    val isTransferring = remember { mutableStateOf(false) }
    // While scanning is true, the scanner replaces the whole detail view.
    var scanning by remember { mutableStateOf(false) }

    // The effect is keyed by order ID and tied to this composition, so leaving the detail cancels
    // an unfinished fetch. No loading flag is set, so the item list stays empty until the fetch
    // finishes.
    LaunchedEffect(order.focOrderId) {
        try {
            val response = withContext(Dispatchers.IO) { fetchFocOrderDetail(riderId, token, order) }
            if (response.success) {
                headerState.value = response.header
                lineItemsState.value = response.items
            } else {
                errorMsg.value = response.message ?: "Unable to load the order."
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            errorMsg.value = "Network error. Please try again."
        }
    }

    if (scanning) {
        // A scan closes the scanner before the transfer starts. The progress flag is set before
        // launching, so the transfer button is disabled from the next frame.
        ReturnQrScanPanel("Scan the receiving rider's Return Pickup QR", onCancel = { scanning = false }) { scannedQrToken ->
            scanning = false
            isTransferring.value = true
            scope.launch {
                performTransferReturnPickup(
                    transferResult, transferErrorMsg, riderId, token, riderName, order, scannedQrToken, isTransferring,
                )
            }
        }
        return
    }

    // The status is taken from the fetched header, or from the list item's status while the header
    // is null, as before the fetch finishes or after it fails.
    val status = headerState.value?.status ?: order.status
    val lines = lineItemsState.value
    LazyColumn(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            TextButton(onClick = { selectedOrderState.value = null }) { Text("Back to FOC orders") }
            // The card gets the current status, so its status text follows the header rather than
            // the list item.
            FocOrderCard(order.copy(status = status), onClick = {})
            errorMsg.value?.let { Text(it, color = Color(0xFFB91C1C)) }
            if (isMarkingReceivedState.value || isTransferring.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The comparison ignores case, so "pending" and "PENDING" also show the button.
                if (status.equals("Pending", ignoreCase = true)) {
                    Button(enabled = !isMarkingReceivedState.value, onClick = {
                        isMarkingReceivedState.value = true
                        scope.launch {
                            markOrderReceived(
                                context, riderId, token, order, riderName, headerState, lineItemsState, isMarkingReceivedState,
                            )
                        }
                    }) { Text("Mark as Received") }
                }
                // The transfer button needs both the return-pickup flag and a status of Picked Up;
                // either one alone is not enough.
                if (order.isReturnPickup && status.equals("Picked Up", ignoreCase = true)) {
                    OutlinedButton(enabled = !isTransferring.value, onClick = {
                        transferErrorMsg.value = null
                        scanning = true
                    }) { Text("Transfer to Rider") }
                }
            }
            Text("Items", style = MaterialTheme.typography.titleMedium)
        }
        // Lines are drawn by index through a content object built from the current line list.
        items(lines.size) { index -> with(FocLineItemContent(lines)) { Content(index) } }
    }

    // Tapping outside does nothing, so only Done closes this dialog, and Done also returns to the
    // list, which starts a reload. Null fields are left out, e.g. a message plus a recipient with
    // no quantity gives two lines.
    transferResult.value?.let { result ->
        AlertDialog(
            onDismissRequest = {},
            title = { Text("Transfer Successful") },
            text = {
                Text(
                    listOfNotNull(
                        result.message,
                        result.recipientName?.let { "Transferred to: $it" },
                        result.totalQty?.let { "Total qty: $it" },
                    ).joinToString("\n")
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        transferResult.value = null
                        selectedOrderState.value = null
                    },
                    content = ComposableSingletonsRiderOneDashboardScreenKt.doneLabel,
                )
            },
        )
    }
    // Dismissing only clears the message. Scan again clears it and reopens the scanner for another
    // attempt on the same order.
    transferErrorMsg.value?.let { message ->
        AlertDialog(
            onDismissRequest = { transferErrorMsg.value = null },
            title = ComposableSingletonsRiderOneDashboardScreenKt.transferFailedTitle,
            text = { Text(message) },
            confirmButton = {
                Button(
                    onClick = {
                        transferErrorMsg.value = null
                        scanning = true
                    },
                    content = ComposableSingletonsRiderOneDashboardScreenKt.scanAgainLabel,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { transferErrorMsg.value = null },
                    content = ComposableSingletonsRiderOneDashboardScreenKt.transferFailedCloseLabel,
                )
            },
        )
    }
}
