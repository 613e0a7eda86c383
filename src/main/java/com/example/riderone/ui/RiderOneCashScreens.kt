/*
 * Renders the rider's cash wallet screen: the balance, buttons to receive or hand over cash by QR,
 * a return-pickup QR, a swipe control that starts an online settlement of the wallet, and the
 * transfer history. Server calls and polling go through helper functions that receive this
 * composable's state holders. Two callbacks, the wallet-and-history loader and the settlement
 * poller, sit in holders that reference each other and are reassigned on every composition. A
 * lifecycle observer runs the loader on each resume, or resumes settlement polling while a
 * settlement is still processing. Dialogs for the receive QR, the return-pickup QR and the
 * hand-over confirmation are driven by state flags that the list's buttons and the scanner set.
 */
package com.example.riderone.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.riderone.api.CashTransferHistoryItem
import com.example.riderone.api.TransferCashByQrResponse
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Colour constants shared by the screens in this module.
 */
internal object RiderOneColors {
    val HDivider = Color(0xFFE5E7EB)
}

// The receiver is unused; the history list calls this from its LazyListScope.
internal fun LazyListScope.formatHistoryDate(
    historyDateFormatter: SimpleDateFormat,
    historyDateParser: SimpleDateFormat,
    raw: String?,
): String = raw?.let { runCatching { historyDateFormatter.format(historyDateParser.parse(it)!!) }.getOrDefault(it) } ?: "—"

/**
 * Shows one line of a transfer: a fixed-width label, the name and an id. The name never wraps.
 * While it overflows and its size is above 8 sp, each layout calls onShrink so the caller can
 * lower nameSize, and the next layout checks again. Shrinking stops once the name fits or the size
 * is 8 sp or less.
 */
@Composable
internal fun CashTransferDetailRow(fieldLabel: String, name: String, nameSize: TextUnit, onShrink: () -> Unit, id: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(fieldLabel, fontSize = 10.sp, color = Color(0xFF6B7280), modifier = Modifier.width(34.dp))
        Text(
            name, fontSize = nameSize, fontWeight = FontWeight.SemiBold, maxLines = 1, softWrap = false,
            modifier = Modifier.weight(1f),
            onTextLayout = { if (it.hasVisualOverflow && nameSize > 8.sp) onShrink() },
        )
        Text(id, fontSize = 10.sp, color = Color(0xFF6B7280))
    }
}

/**
 * Keyed on text, so the 512 px bitmap is encoded again only when the text changes; it is then
 * drawn scaled into a 220 dp square.
 */
@Composable
internal fun QrImage(text: String) {
    val bitmap = remember(text) { qrCodeImageBitmap(text) }
    Image(bitmap = bitmap, contentDescription = "QR code", modifier = Modifier.size(220.dp))
}

/**
 * Both a tap outside the dialog and the Close button call onClose. The caller shows or hides the
 * dialog by composing it or not.
 */
@Composable
private fun QrDialog(title: String, text: String, note: String?, onClose: () -> Unit) {
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(title, fontWeight = FontWeight.Bold) },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                QrImage(text)
                if (note != null) Text(note, fontSize = 12.sp)
            }
        },
        confirmButton = { TextButton(onClick = onClose) { Text("Close") } },
    )
}

/**
 * riderId and token go with every server call on this screen. riderName is shown whenever the
 * server has not supplied an employee name.
 */
@Composable
internal fun RiderOneCashScreen(riderId: String, riderName: String, token: String) {
    val context = LocalContext.current
    // Long-running settlement polls get the application context, which stays valid after the
    // Activity hosting this screen is gone.
    val appContext = context.applicationContext
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current

    // The states from here to swipeOffsetPx are held as state objects rather than delegated vars
    // because they are passed whole to helper functions.
    val wallet = remember { mutableDoubleStateOf(0.0) }
    val employeeName = remember { mutableStateOf("") }
    val walletUpdatedAt = remember { mutableStateOf("") }
    // Message line under the balance; null hides it.
    val status = remember { mutableStateOf<String?>(null) }
    val settlementPolling = remember { mutableStateOf(false) }
    // Set only by a successful startSettlement. Together with settlementProcessing, it decides
    // what happens on resume.
    val settlementId = remember { mutableStateOf<String?>(null) }
    val settlementStatus = remember { mutableStateOf<String?>(null) }
    // settlementBusy and settlementProcessing both disable the swipe control; processing also
    // shows the spinner in the wallet card.
    val settlementBusy = remember { mutableStateOf(false) }
    val settlementProcessing = remember { mutableStateOf(false) }
    // Text from the last scanned QR, read by transferNowResponse when the hand-over is confirmed.
    val receiverToken = remember { mutableStateOf("") }
    val showTransferConfirmDialog = remember { mutableStateOf(false) }
    // Both start at 14 sp and are lowered by the shrink callbacks in the hand-over dialog.
    val senderFontSize = remember { mutableStateOf(14.sp) }
    val receiverFontSize = remember { mutableStateOf(14.sp) }
    val showRtQrDialog = remember { mutableStateOf(false) }
    val generatedRtToken = remember { mutableStateOf("") }
    // Horizontal thumb position in pixels, kept between 0 and maxSwipeOffset by the drag handler.
    val swipeOffsetPx = remember { mutableFloatStateOf(0f) }
    // When non-null, shows the Receive Cash dialog with this token as its QR.
    var cashQrToken by remember { mutableStateOf<String?>(null) }
    var showScanner by remember { mutableStateOf(false) }
    var transferBusy by remember { mutableStateOf(false) }
    // Becomes non-null once a hand-over succeeds, which switches the confirmation dialog to its
    // finished form.
    var transferResult by remember { mutableStateOf<TransferCashByQrResponse?>(null) }
    var transferError by remember { mutableStateOf<String?>(null) }
    var history by remember { mutableStateOf<List<CashTransferHistoryItem>>(emptyList()) }
    // Shown in place of rows. It starts as a loading note and becomes null when the history has
    // items.
    var historyMessage by remember { mutableStateOf<String?>("Loading history...") }

    fun toast(msg: String) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

    // Lambdas the settlement fragments call back into.
    val loadWalletRef = remember { Ref.ObjectRef<(() -> Unit)?>() }
    // The holders are remembered so the same objects outlive recompositions, and each gets a fresh
    // lambda on every composition. The poller needs the loader and the loader needs the poller, so
    // they reach each other through these holders rather than through direct references.
    val pollRef = remember { Ref.ObjectRef<(String) -> Unit>() }
    pollRef.element = { sid ->
        scope.launch {
            // The whole loadWalletRef holder is passed, so the poll reaches whatever loader is
            // current when it needs one.
            pollUpiSettleStatus(appContext, loadWalletRef, settlementPolling, riderId, token, sid,
                settlementStatus, wallet, status, settlementProcessing, settlementBusy)
        }
    }
    // The wallet refresh and the history fetch run as two separate coroutines, so a failure in one
    // does not stop the other.
    loadWalletRef.element = {
        scope.launch {
            refreshCashTransfer(pollRef, riderId, token, wallet, employeeName, walletUpdatedAt, status,
                settlementPolling, settlementId, settlementStatus, settlementBusy, settlementProcessing)
        }
        scope.launch {
            try {
                val resp = withContext(Dispatchers.IO) { fetchCashTransferHistory(riderId, token) }
                if (resp.success) {
                    // items is null at runtime when the server leaves it out.
                    history = resp.items.orEmpty()
                    // A successful but empty answer shows No transfers yet; any items clear the
                    // message.
                    historyMessage = if (history.isEmpty()) "No transfers yet" else null
                } else {
                    // On failure, the list from the last successful load stays on screen under the
                    // new message.
                    historyMessage = resp.message ?: "Unable to load history"
                }
            } catch (e: Exception) {
                historyMessage = "Unable to load history"
            }
        }
    }

    // Runs on open (the observer is brought up to RESUMED) and on every return to the app.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event != Lifecycle.Event.ON_RESUME) return@LifecycleEventObserver
            // Example: startSettlement opened a payment link in another app. On return,
            // settlementId holds the id and settlementProcessing is true, so polling resumes
            // instead of a plain reload.
            val sid = settlementId.value
            if (sid != null && settlementProcessing.value) {
                scope.launch {
                    // The loader is assigned during composition, which comes before this effect
                    // runs, so the !! finds it set.
                    pollCashTransferSettlement(appContext, loadWalletRef.element!!, pollRef.element, sid, riderId, token,
                        settlementStatus, wallet, status, settlementPolling, settlementProcessing, settlementBusy)
                }
            } else {
                loadWalletRef.element?.invoke()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The block must end in a dispose result. CashScreenLifecycleDisposer builds it from the
        // owner and the observer, and it runs when this effect leaves composition or
        // lifecycleOwner changes.
        CashScreenLifecycleDisposer(lifecycleOwner, observer)
    }

    // A granted permission opens the scanner at once; a refusal only shows a toast.
    val cameraPermission = rememberLauncherForActivityResult(remember { ActivityResultContracts.RequestPermission() }) { granted ->
        if (granted) showScanner = true else toast("Camera permission is needed to scan")
    }

    // Runs when the swipe completes. settlementBusy is set before the request so the swipe is
    // disabled at once. On failure it is cleared again; on success it stays set and is handed to
    // the poller.
    fun startSettlement() {
        settlementBusy.value = true
        scope.launch {
            try {
                val resp = withContext(Dispatchers.IO) { startCompanySettlementResponse(riderId, token) }
                val sid = resp.settlementId
                if (resp.success && !sid.isNullOrBlank()) {
                    settlementId.value = sid
                    settlementStatus.value = resp.status ?: "created"
                    settlementProcessing.value = true
                    status.value = "Waiting for payment confirmation..."
                    // The payment link opens in whichever app handles the URL, before polling
                    // starts. Returning from that app resumes polling through the observer above
                    // while settlementProcessing is still true.
                    resp.paymentLink?.let { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
                    pollRef.element(sid)
                } else {
                    status.value = resp.message ?: "Unable to start settlement"
                    settlementBusy.value = false
                }
            } catch (e: Exception) {
                status.value = "Unable to start settlement"
                settlementBusy.value = false
            }
        }
    }

    // Remembered so both formatters are built only once. formatHistoryDate parses with the first
    // and prints with the second. Text that does not match the parser's pattern is shown as
    // received, and a null date is shown as a dash.
    val historyDateParser = remember { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()) }
    val historyDateFormatter = remember { SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()) }

    LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        item {
            Card(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                Column(Modifier.padding(16.dp)) {
                    Text("Cash Wallet", fontWeight = FontWeight.Bold)
                    // Two decimals and no grouping: in a locale with a dot separator, a balance of
                    // 1234.5 shows as ₹1234.50.
                    Text("₹%.2f".format(wallet.doubleValue), fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
                    Text(employeeName.value.ifBlank { riderName })
                    if (walletUpdatedAt.value.isNotBlank()) Text("Updated: ${walletUpdatedAt.value}", fontSize = 12.sp)
                    status.value?.let { Text(it, fontSize = 13.sp, color = Color(0xFF0369A1)) }
                    if (settlementProcessing.value) CircularProgressIndicator(Modifier.padding(top = 8.dp).size(24.dp))
                }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                // Asks the server for a transfer token. A non-blank token sets cashQrToken, which
                // opens the QR dialog below for the sender to scan.
                Button(modifier = Modifier.weight(1f), onClick = {
                    scope.launch {
                        try {
                            val resp = withContext(Dispatchers.IO) { requestCashTransferQr(riderId, token) }
                            if (resp.success && !resp.transferToken.isNullOrBlank()) cashQrToken = resp.transferToken
                            else toast(resp.message ?: "Unable to create QR")
                        } catch (e: Exception) {
                            toast("Unable to create QR")
                        }
                    }
                }) { Text("Receive Cash") }
                Button(modifier = Modifier.weight(1f), onClick = {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        showScanner = true
                    } else {
                        cameraPermission.launch(Manifest.permission.CAMERA)
                    }
                }) { Text("Hand Over Cash") }
            }
            OutlinedButton(modifier = Modifier.fillMaxWidth(), onClick = {
                scope.launch {
                    try {
                        val resp = withContext(Dispatchers.IO) { fetchRtTransferQr(riderId, token) }
                        // The return-pickup dialog opens only when the call succeeds and the token
                        // is non-blank.
                        if (resp.success && !resp.qrToken.isNullOrBlank()) {
                            generatedRtToken.value = resp.qrToken
                            showRtQrDialog.value = true
                        } else {
                            toast(resp.message ?: "Unable to create QR")
                        }
                    } catch (e: Exception) {
                        toast("Unable to create QR")
                    }
                }
            }) { Text("Receive Return Pickup QR") }
        }
        if (showScanner) {
            item {
                // A single thread analyses frames one at a time. A new executor is made each time
                // this item enters composition, and ReceiverAnalyzerDisposable supplies the
                // effect's dispose result for it.
                val analyzerExecutor = remember { Executors.newSingleThreadExecutor() }
                DisposableEffect(analyzerExecutor) { ReceiverAnalyzerDisposable(analyzerExecutor) }
                Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                    Text("Scan the receiver's QR")
                    QrScanner(analyzerExecutor, onQrDecoded = { text ->
                        if (showScanner) {
                            showScanner = false
                            receiverToken.value = text
                            // Clearing the previous result and error makes the dialog start in its
                            // Hand Over Cash form.
                            transferResult = null
                            transferError = null
                            showTransferConfirmDialog.value = true
                        }
                    }, modifier = Modifier.fillMaxWidth().height(260.dp))
                    TextButton(onClick = { showScanner = false }) { Text("Cancel") }
                }
            }
        }
        item {
            Text("Settle wallet to company", fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 16.dp, bottom = 8.dp))
            // Example: at density 3 the thumb is 156 px, so a 1000 px track allows 844 px of
            // travel. Before the first layout the track width is 0, and the coercion keeps the
            // limit at 0 rather than letting it go negative.
            val thumbPx = with(LocalDensity.current) { 52.dp.toPx() }
            var trackWidthPx by remember { mutableIntStateOf(0) }
            val maxSwipeOffset = (trackWidthPx - thumbPx).coerceAtLeast(0f)
            val enabled = !settlementBusy.value && !settlementProcessing.value
            Box(
                contentAlignment = Alignment.CenterStart,
                modifier = Modifier.fillMaxWidth().height(52.dp).clip(RoundedCornerShape(26.dp))
                    .background(if (enabled) Color(0xFFDBEAFE) else Color(0xFFE5E7EB))
                    .onSizeChanged { trackWidthPx = it.width },
            ) {
                Text(
                    if (enabled) "Swipe to Pay Online" else "Settlement in progress...",
                    modifier = Modifier.align(Alignment.Center), fontWeight = FontWeight.SemiBold,
                )
                Box(
                    contentAlignment = Alignment.Center,
                    modifier = Modifier
                        .offset { IntOffset(swipeOffsetPx.floatValue.roundToInt(), 0) }
                        .size(52.dp).clip(CircleShape).background(Color(0xFF2563EB))
                        .draggable(
                            state = rememberDraggableState { delta ->
                                swipeOffsetPx.floatValue = (swipeOffsetPx.floatValue + delta).coerceIn(0f, maxSwipeOffset)
                            },
                            orientation = Orientation.Horizontal,
                            enabled = enabled,
                            onDragStopped = settleSwipe(maxSwipeOffset, 0.7f, ::startSettlement, swipeOffsetPx),
                        ),
                ) { Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = "Pay Online", tint = Color.White) }
            }
        }
        item { Text("History", fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 16.dp, bottom = 4.dp)) }
        historyMessage?.let { msg -> item { Text(msg, fontSize = 13.sp) } }
        // One snapshot of the list serves both the item count and the row holder, so the two agree
        // within this composition.
        val list = history
        val holder = RiderOneCashTransferHistoryItem(list, Color(0xFF16A34A), Color(0xFF2563EB), Color.White, this,
            historyDateFormatter, historyDateParser, Color(0xFF6B7280))
        items(count = list.size, contentType = CashTransferItemContentTypes(CashTransferItemsDefaultKey, list)) { index ->
            with(holder) { Content(index) }
        }
    }

    // Closing clears the token and reloads the wallet and history, which picks up any balance
    // change from a sender's scan.
    cashQrToken?.let { qr ->
        QrDialog("Receive Cash", qr, "Let the sender scan this QR", onClose = {
            cashQrToken = null
            loadWalletRef.element?.invoke()
        })
    }

    if (showRtQrDialog.value) {
        // The close action is built from both states and is used for dismissal and the Close
        // button alike.
        val close = closeRtQrDialogAction(showRtQrDialog, generatedRtToken)
        AlertDialog(
            onDismissRequest = close,
            title = ComposableSingletonsRiderOneDashboardScreenKt.returnPickupQrTitle,
            text = {
                Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                    QrImage(generatedRtToken.value)
                }
            },
            confirmButton = { TextButton(onClick = close, content = ComposableSingletonsRiderOneDashboardScreenKt.returnPickupQrCloseLabel) },
        )
    }

    // Before a transfer, the dialog offers Transfer Now and Cancel for the whole wallet. After
    // success, it shows the receiver and amount from the response with a single Done button.
    if (showTransferConfirmDialog.value) {
        val close = CloseTransferConfirmDialog(showTransferConfirmDialog)
        val done = transferResult
        // Taps outside the dialog are ignored while a transfer is in flight.
        AlertDialog(
            onDismissRequest = { if (!transferBusy) close() },
            title = { Text(if (done != null) "Cash Handed Over" else "Hand Over Cash", fontWeight = FontWeight.Bold) },
            text = {
                Column {
                    Text("From", fontSize = 11.sp)
                    Text(employeeName.value.ifBlank { riderName }, fontSize = senderFontSize.value, maxLines = 1, softWrap = false,
                        onTextLayout = CashTransferSenderFontShrink(senderFontSize))
                    Text("To", fontSize = 11.sp)
                    Text(done?.receiverName ?: "Rider of the scanned QR", fontSize = receiverFontSize.value, maxLines = 1,
                        softWrap = false, onTextLayout = CashTransferReceiverFontShrink(receiverFontSize))
                    // A success response without an amount shows ₹0.00.
                    Text(
                        if (done != null) "Transferred ₹%.2f".format(done.amount ?: 0.0)
                        else "Amount: ₹%.2f (whole wallet)".format(wallet.doubleValue),
                        fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp),
                    )
                    transferError?.let { Text(it, color = Color(0xFFEF4444)) }
                    if (transferBusy) CircularProgressIndicator(Modifier.size(24.dp))
                }
            },
            confirmButton = {
                if (done != null) {
                    Button(onClick = close) { Text("Done") }
                } else {
                    // Disabled while busy, so one tap sends one request; busy is cleared in
                    // finally whatever the outcome.
                    Button(enabled = !transferBusy, onClick = {
                        transferBusy = true
                        transferError = null
                        scope.launch {
                            try {
                                val resp = withContext(Dispatchers.IO) { transferNowResponse(riderId, token, receiverToken) }
                                if (resp.success) {
                                    transferResult = resp
                                    // Reloads after success so the card and history reflect the
                                    // moved cash.
                                    loadWalletRef.element?.invoke()
                                } else {
                                    transferError = resp.message ?: "Transfer failed"
                                }
                            } catch (e: Exception) {
                                transferError = "Transfer failed"
                            } finally {
                                transferBusy = false
                            }
                        }
                    }) { Text("Transfer Now") }
                }
            },
            dismissButton = { if (done == null) TextButton(enabled = !transferBusy, onClick = close) { Text("Cancel") } },
        )
    }
}
