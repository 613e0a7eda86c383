/*
 * Collects a payment from a searched customer. The payment is either recorded as cash or taken
 * online through a checkout activity, a payment link or a dynamic QR. Every route that succeeds
 * ends in record, which submits the payment and turns the response into the message line, while
 * its busy flag disables the payment buttons. The link and QR routes start waitForPayment, which
 * polls the payment status in one cancellable job held in waitJob; the checkout route gets its
 * answer from the activity result callback instead. withPayment checks the customer and amount
 * before any route runs and turns unexpected errors into one message.
 */
package com.example.riderone.ui

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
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
import com.example.riderone.api.CustomerSearchItemDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * riderId and token go with every server call, and riderName is sent with each recorded payment.
 */
@Composable
internal fun RiderOneCollectPaymentScreen(riderId: String, riderName: String, token: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<CustomerSearchItemDto>>(emptyList()) }
    var customer by remember { mutableStateOf<CustomerSearchItemDto?>(null) }
    var amountText by remember { mutableStateOf("") }
    var targetPhone by remember { mutableStateOf("") }
    // Both are passed whole to submitPaymentToServer. The cash amount option keeps its value after
    // switching to Online and is sent with online records too.
    val selectedPaymentMethod = remember { mutableStateOf("Cash") }
    val cashAmountOption = remember { mutableStateOf("full") }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    var paymentQr by remember { mutableStateOf<String?>(null) }
    // The current status poll, kept so that a new wait or Stop waiting can cancel it.
    var waitJob by remember { mutableStateOf<Job?>(null) }
    var waitStatus by remember { mutableStateOf<String?>(null) }

    fun toast(msg: String) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

    // Every leg ends here: the server records the payment and answers with its reference and balances.
    suspend fun record(c: CustomerSearchItemDto, amount: Double, online: Boolean, orderId: String?) {
        // Cash, checkout, link and QR routes all share record. busy disables every payment button
        // until it finishes.
        busy = true
        try {
            val resp = withContext(Dispatchers.IO) {
                // Cash records pass online false and no order id; online records pass true and the
                // order or link id.
                submitPaymentToServer(riderId, token, c, online, orderId, amount, !online, riderName,
                    selectedPaymentMethod, cashAmountOption)
            }
            // Example: a success with no message, transactionId T9 and updatedCreditBalance 150.0
            // gives Payment recorded, Reference: T9 and Customer balance: ₹150.00 on separate
            // lines. referenceId is used instead of transactionId when both are present.
            message = if (resp.success) {
                buildString {
                    append(resp.message ?: "Payment recorded")
                    (resp.referenceId ?: resp.transactionId)?.let { append("\nReference: $it") }
                    resp.updatedCreditBalance?.let { append("\nCustomer balance: ₹%.2f".format(it)) }
                    resp.collectorWalletBalance?.let { append("\nYour wallet: ₹%.2f".format(it)) }
                }
            } else {
                resp.message ?: "Unable to record payment"
            }
        } catch (e: Exception) {
            message = "Unable to record payment"
        } finally {
            busy = false
        }
    }

    // Link and QR payments: checks every 5 seconds (up to 10 minutes) until the server reports an end state.
    fun waitForPayment(c: CustomerSearchItemDto, amount: Double, lid: String) {
        // Cancelling first keeps only one poll running. The old job's finally then sees waitJob
        // already replaced and leaves the status line alone.
        waitJob?.cancel()
        waitJob = scope.launch {
            waitStatus = "Waiting for the customer to pay..."
            try {
                for (attempt in 1..120) {
                    // The delay comes before each check, so the first status request goes out 5
                    // seconds after the wait starts, and 120 checks cover 600 seconds.
                    delay(5_000)
                    val resp = try {
                        withContext(Dispatchers.IO) { fetchLinkPaymentStatus(riderId, token, lid) }
                    } catch (e: Exception) {
                        // A network error skips this check but still uses up one of the 120
                        // attempts, and so does an unsuccessful response below.
                        continue
                    }
                    if (!resp.success) continue
                    // A null status becomes an empty string and falls to the waiting branch; PAID
                    // matches paid after lowercasing.
                    when (val st = resp.status.orEmpty().lowercase()) {
                        "paid" -> {
                            paymentQr = null
                            // The response's order id is used when present, with the polled id as
                            // the fallback. return@launch ends the loop and still runs the
                            // finally.
                            record(c, amount, true, resp.orderId ?: lid)
                            return@launch
                        }
                        "failed", "expired", "cancelled", "canceled" -> {
                            paymentQr = null
                            // Example: a status of EXPIRED with no message shows Payment expired.
                            message = resp.message ?: "Payment $st."
                            return@launch
                        }
                        else -> waitStatus = "Waiting for the customer to pay... ($attempt)"
                    }
                }
                // Reached only after 120 checks without an end state.
                paymentQr = null
                message = "Payment not received yet. Check again later."
            } finally {
                // A newer wait owns the status line once this one is replaced.
                if (waitJob === coroutineContext[Job]) waitStatus = null
            }
        }
    }

    // The customer and amount are read when the result arrives, not when checkout started. A
    // payment is recorded only for RESULT_OK with the success extra set, a selected customer and a
    // parsable amount. Every other case, cancellation included, shows the returned error or
    // Payment failed.
    val checkoutLauncher = rememberLauncherForActivityResult(remember { ActivityResultContracts.StartActivityForResult() }) { result ->
        val data = result.data
        val c = customer
        val amount = amountText.toDoubleOrNull()
        if (result.resultCode == Activity.RESULT_OK && data?.getBooleanExtra(CashfreeCheckoutActivity.EXTRA_SUCCESS, false) == true &&
            c != null && amount != null
        ) {
            scope.launch { record(c, amount, true, data.getStringExtra(CashfreeCheckoutActivity.EXTRA_ORDER_ID)) }
        } else {
            message = data?.getStringExtra(CashfreeCheckoutActivity.EXTRA_ERROR_MESSAGE) ?: "Payment failed."
        }
    }

    // Runs an action with the selected customer and a valid amount.
    fun withPayment(action: suspend (CustomerSearchItemDto, Double) -> Unit) {
        // toast returns Unit, so return toast exits withPayment after telling the rider what is
        // missing. Example: an amount of 0, -5 or abc is rejected, while 250 passes as 250.0.
        val c = customer ?: return toast("Select a customer")
        val amount = amountText.toDoubleOrNull()?.takeIf { it > 0 } ?: return toast("Enter a valid amount")
        // The previous outcome is cleared before the new attempt starts.
        message = null
        scope.launch {
            try {
                action(c, amount)
            } catch (e: Exception) {
                // record handles its own errors, so this catches failures of the order, link and
                // QR requests made inside action.
                message = "Request failed. Check your connection."
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("Collect Payment", fontWeight = FontWeight.Bold, fontSize = 18.sp)
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(query, { query = it }, label = { Text("Search customer") }, singleLine = true,
                modifier = Modifier.weight(1f))
            TextButton(onClick = {
                scope.launch {
                    try {
                        val resp = withContext(Dispatchers.IO) { fetchCustomerSearch(riderId, token, query) }
                        // A failed search empties the list, and a successful search with no
                        // matches also shows a toast.
                        results = if (resp.success) resp.items.orEmpty() else emptyList()
                        if (!resp.success || results.isEmpty()) toast(resp.message ?: "No customers found")
                    } catch (e: Exception) {
                        toast("Search failed")
                    }
                }
            }) { Text("Search") }
        }
        // Picking a card selects that customer and hides the list.
        results.forEach { item ->
            Card(modifier = Modifier.fillMaxWidth().clickable { customer = item; results = emptyList() }) {
                Text("${item.customerName ?: item.customerId} (${item.customerId})  ${item.mobile.orEmpty()}",
                    modifier = Modifier.padding(12.dp))
            }
        }
        // A customer without a name is shown by id.
        customer?.let { Text("Customer: ${it.customerName ?: it.customerId} (${it.customerId})", fontWeight = FontWeight.SemiBold) }
        OutlinedTextField(amountText, { amountText = it }, label = { Text("Amount") }, singleLine = true,
            modifier = Modifier.fillMaxWidth())

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf("Cash", "Online").forEach { m ->
                FilterChip(selected = selectedPaymentMethod.value == m, onClick = { selectedPaymentMethod.value = m },
                    label = { Text(m) })
            }
        }
        if (selectedPaymentMethod.value == "Cash") {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(selected = cashAmountOption.value == "full", onClick = { cashAmountOption.value = "full" },
                    label = { Text("Full amount") })
                FilterChip(selected = cashAmountOption.value == "custom", onClick = { cashAmountOption.value = "custom" },
                    label = { Text("Custom amount") })
            }
            Button(enabled = !busy, modifier = Modifier.fillMaxWidth(),
                onClick = { withPayment { c, amount -> record(c, amount, false, null) } }) { Text("Record Cash Payment") }
        } else {
            Button(enabled = !busy, modifier = Modifier.fillMaxWidth(), onClick = {
                withPayment { c, amount ->
                    val order = withContext(Dispatchers.IO) { fetchCashfreeOrder(riderId, token, c, amount) }
                    // Without a created order the checkout never starts. The result of a launched
                    // checkout arrives in checkoutLauncher.
                    if (!order.success) {
                        message = order.message ?: "Unable to create order"
                        return@withPayment
                    }
                    checkoutLauncher.launch(
                        Intent(context, CashfreeCheckoutActivity::class.java)
                            .putExtra(CashfreeCheckoutActivity.EXTRA_ORDER_ID, order.orderId)
                            .putExtra(CashfreeCheckoutActivity.EXTRA_PAYMENT_SESSION_ID, order.paymentSessionId)
                            .putExtra(CashfreeCheckoutActivity.EXTRA_ENVIRONMENT, order.environment)
                    )
                }
            }) { Text("Pay with Cashfree") }
            OutlinedTextField(targetPhone, { targetPhone = it }, label = { Text("Link phone (optional)") }, singleLine = true,
                modifier = Modifier.fillMaxWidth())
            OutlinedButton(enabled = !busy, modifier = Modifier.fillMaxWidth(), onClick = {
                withPayment { c, amount ->
                    // A blank phone goes out as null, so the customer's mobile is used.
                    val link = withContext(Dispatchers.IO) {
                        fetchCashfreePaymentLink(riderId, token, c, targetPhone.trim().ifBlank { null }, amount)
                    }
                    val lid = link.linkId
                    if (!link.success || lid.isNullOrBlank()) {
                        message = link.message ?: "Unable to create payment link"
                        return@withPayment
                    }
                    // The destination is the typed phone if one was entered, otherwise the
                    // customer's mobile, followed by the link URL when the server sent one.
                    message = "Payment link sent to ${targetPhone.trim().ifBlank { c.mobile.orEmpty() }}\n${link.linkUrl.orEmpty()}"
                    val watcher = withContext(Dispatchers.IO) { startServerLinkWatcher(riderId, token, lid) }
                    // A watcher failure only shows a toast; the screen's own poll starts
                    // regardless.
                    if (!watcher.success) toast(watcher.message ?: "Unable to watch the link")
                    waitForPayment(c, amount, lid)
                }
            }) { Text("Send Payment Link") }
            OutlinedButton(enabled = !busy, modifier = Modifier.fillMaxWidth(), onClick = {
                withPayment { c, amount ->
                    val qr = withContext(Dispatchers.IO) { fetchDynamicPaymentQr(riderId, token, c, amount) }
                    val qrText = qr.qrString
                    val orderId = qr.orderId
                    // Both the QR text and the order id are needed: the text is shown, and the
                    // order id is what waitForPayment polls.
                    if (!qr.success || qrText.isNullOrBlank() || orderId.isNullOrBlank()) {
                        message = qr.message ?: "Unable to create payment QR"
                        return@withPayment
                    }
                    paymentQr = qrText
                    // fetchLinkPaymentStatus is polled with the QR's order id, in the same way as
                    // with a link id.
                    waitForPayment(c, amount, orderId)
                }
            }) { Text("Show Payment QR") }
        }
        if (busy) CircularProgressIndicator()
        message?.let { Text(it, color = Color(0xFF0369A1)) }
        waitStatus?.let {
            Text(it, fontSize = 13.sp)
            // Stop waiting cancels the poll without replacing waitJob, so the job's finally clears
            // waitStatus and this row disappears.
            TextButton(onClick = { waitJob?.cancel(); paymentQr = null }) { Text("Stop waiting") }
        }
    }

    // Closing or dismissing hides the QR only. The poll keeps running, and its status line and
    // Stop waiting button stay on screen.
    paymentQr?.let { qr ->
        AlertDialog(
            onDismissRequest = { paymentQr = null },
            title = { Text("Scan to Pay", fontWeight = FontWeight.Bold) },
            text = {
                Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                    QrImage(qr)
                    // Shows the poll's progress while it runs, and the last message otherwise.
                    Text(waitStatus ?: message.orEmpty(), fontSize = 12.sp)
                }
            },
            confirmButton = { TextButton(onClick = { paymentQr = null }) { Text("Close") } },
        )
    }
}
