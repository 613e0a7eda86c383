/*
 * Builds the rider's signed-in shell and its home screen. A modal drawer lists every
 * RiderOneScreen entry, a top bar shows the current title and an unread-announcement badge, and
 * the body composes exactly one screen for the selected entry. The selected screen is kept with
 * rememberSaveable. The unread count is first set by an announcements load keyed on rider and
 * token, and later by the callback that the announcements screen calls. The home screen runs
 * punch-out in a fixed order: camera permission, a front-camera preview bound to the lifecycle, a
 * selfie saved to the cache directory, then location, address and mock flag collected before the
 * upload call. A separate mark-visit request sits beside it.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.example.riderone.ui

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.riderone.C_TEXT_SEC
import com.example.riderone.LocationHelper
import com.example.riderone.location.TravelTrackingService
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The drawer iterates entries, so declaration order is the drawer order. The title appears both in
 * the drawer row and in the top bar, and the icon only in the drawer row.
 */
enum class RiderOneScreen(val title: String, val icon: ImageVector) {
    DASHBOARD("Dashboard", Icons.Default.Home),
    PENDING_ORDERS("Pending Orders", Icons.Default.LocalShipping),
    MATERIAL_SUMMARY("Material Summary", Icons.Default.Inventory2),
    COLLECT_PAYMENT("Collect Payment", Icons.Default.Payments),
    CASH_TRANSFER("Cash Transfer", Icons.Default.AccountBalanceWallet),
    HR("HR", Icons.Default.CalendarMonth),
    REPORTS("Reports", Icons.Default.BarChart),
    ANNOUNCEMENTS("Announcements", Icons.Default.Notifications),
    PROFILE("Profile", Icons.Default.Person),
}

@Composable
internal fun SectionHeader(title: String) {
    // Shared bold heading, also used by the HR, reports and profile screens.
    Text(title, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
}

@Composable
internal fun DrawerItem(screen: RiderOneScreen, isSelected: Boolean, onClick: () -> Unit) {
    // The icon has no content description because the label text beside it already names the
    // entry. isSelected only controls the highlight.
    NavigationDrawerItem(
        label = { Text(screen.title) },
        icon = { Icon(screen.icon, contentDescription = null) },
        selected = isSelected,
        onClick = onClick,
        modifier = Modifier.padding(horizontal = 12.dp)
    )
}

@Composable
fun RiderOneDashboardScreen(riderId: String, riderName: String, token: String, onLogout: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // An enum value can be saved in the instance state, so the chosen screen survives recreation.
    // The other state here is plain remember and starts over.
    var currentScreen by rememberSaveable { mutableStateOf(RiderOneScreen.DASHBOARD) }
    // Arms the double-press exit. It is held as a MutableState so the reset helper can clear it
    // from a coroutine.
    val backPressedOnce = remember { mutableStateOf(false) }
    // Starts at 0, which hides the badge until a load succeeds.
    var unreadCount by remember { mutableIntStateOf(0) }

    // Keyed on riderId and token, so a different rider or token reloads the count. If the call
    // throws or reports no success, runCatching and takeIf yield null and the count keeps its old
    // value. When the server omits unreadCount, unread items are counted locally; for example, 5
    // items with 2 read give 3.
    LaunchedEffect(riderId, token) {
        runCatching { withContext(Dispatchers.IO) { loadAnnouncements(riderId, token) } }.getOrNull()
            ?.takeIf { it.success }?.let { r -> unreadCount = r.unreadCount ?: r.items.count { !it.isRead } }
    }

    // Back closes the drawer, then returns home, then exits on a second press within 2 s.
    BackHandler {
        // Branch order matters. An open drawer is closed before anything else. Any other screen
        // returns to Dashboard. Only on Dashboard does the exit prompt or the finish apply.
        when {
            drawerState.isOpen -> scope.launch { closeDrawer(drawerState) }
            currentScreen != RiderOneScreen.DASHBOARD -> currentScreen = RiderOneScreen.DASHBOARD
            // Nothing happens if the context is not an Activity.
            backPressedOnce.value -> (context as? Activity)?.finish()
            else -> {
                // Set before the toast, so a second press while it is still true takes the finish
                // branch above.
                backPressedOnce.value = true
                Toast.makeText(context, "Press back again to exit", Toast.LENGTH_SHORT).show()
                scope.launch { resetBackPressedOnce(backPressedOnce) }
            }
        }
    }

    // Entries in declaration order, shared by the list's count, key and content lambdas.
    val drawerItems = RiderOneScreen.entries
    // The screen switches at once, and the drawer closes in a coroutine so the click handler
    // itself does not suspend.
    val onItemClick: (RiderOneScreen) -> Unit = { screen ->
        currentScreen = screen
        scope.launch { closeDrawer(drawerState) }
    }

    // Gestures are on only while the drawer is open, so a swipe can close it but cannot open it.
    // Only the menu icon opens it.
    ModalNavigationDrawer(
        drawerState = drawerState,
        gesturesEnabled = drawerState.isOpen,
        drawerContent = {
            ModalDrawerSheet {
                // Rows exist only while the drawer is open or opening, so a closed drawer shows no texts.
                if (drawerState.currentValue == DrawerValue.Open || drawerState.targetValue == DrawerValue.Open) {
                    Text(riderName, Modifier.padding(start = 24.dp, top = 24.dp), fontWeight = FontWeight.Bold, fontSize = 18.sp)
                    Text("ID: $riderId", Modifier.padding(start = 24.dp, bottom = 12.dp), color = C_TEXT_SEC)
                    // weight(1f) gives the list the leftover height of the sheet, which keeps the
                    // Logout row pinned below it.
                    LazyColumn(Modifier.weight(1f)) {
                        // Keys come from each entry's name, and enum names are unique, so rows
                        // keep a stable identity.
                        items(
                            count = drawerItems.size,
                            key = DrawerItemKey({ it.name }, drawerItems),
                            contentType = DrawerItemContentType(DrawerDefaultKey, drawerItems)
                        ) { index -> with(DrawerItemContent(drawerItems, currentScreen, onItemClick)) { invoke(index) } }
                    }
                    // Outside the lazy list and never selected. It calls onLogout directly without
                    // closing the drawer first.
                    NavigationDrawerItem(
                        label = { Text("Logout") },
                        icon = { Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null) },
                        selected = false,
                        onClick = onLogout,
                        modifier = Modifier.padding(12.dp)
                    )
                }
            }
        }
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(currentScreen.title) },
                    navigationIcon = {
                        IconButton(onClick = { scope.launch { openDrawer(drawerState) } }) {
                            // The only labelled control in the bar, so screen readers can announce
                            // it.
                            Icon(Icons.Default.Menu, contentDescription = "Menu")
                        }
                    },
                    actions = {
                        IconButton(onClick = { currentScreen = RiderOneScreen.ANNOUNCEMENTS }) {
                            // Tapping the bell jumps to Announcements. The badge shows only when
                            // the count is above zero; for example, 3 shows "3" and 0 shows a bare
                            // icon.
                            BadgedBox(
                                badge = { if (unreadCount > 0) Badge { Text("$unreadCount") } },
                                content = ComposableSingletonsRiderOneDashboardScreenKt.notificationsIcon
                            )
                        }
                    }
                )
            }
        ) { padding ->
            Box(Modifier.padding(padding).fillMaxSize()) {
                // Only the chosen branch is composed. Leaving a screen drops its remembered state,
                // and its LaunchedEffect loads run again when it returns.
                when (currentScreen) {
                    RiderOneScreen.DASHBOARD -> RiderOneHomeScreen(riderId, token)
                    RiderOneScreen.PENDING_ORDERS -> RiderOnePendingOrdersScreen(riderId, riderName, token)
                    RiderOneScreen.MATERIAL_SUMMARY -> RiderOneMaterialSummaryScreen(riderId, riderName, token)
                    RiderOneScreen.COLLECT_PAYMENT -> RiderOneCollectPaymentScreen(riderId, riderName, token)
                    RiderOneScreen.CASH_TRANSFER -> RiderOneCashScreen(riderId, riderName, token)
                    RiderOneScreen.HR -> RiderOneHrScreen(riderId, token)
                    RiderOneScreen.REPORTS -> RiderOneReportsScreen(riderId, token)
                    // The announcements screen reports new counts through this lambda, so the
                    // badge follows reads made there.
                    RiderOneScreen.ANNOUNCEMENTS -> RiderOneAnnouncementsScreen(riderId, token) { unreadCount = it }
                    RiderOneScreen.PROFILE -> RiderOneProfileScreen(riderId, riderName, token)
                }
            }
        }
    }
}

/**
 * Today's status card and the quick actions. Attendance flags and pending punch-out values are
 * separate MutableStates handed by reference to the refresh and upload helpers, so those helpers
 * can write results back into this screen.
 */
@Composable
private fun RiderOneHomeScreen(riderId: String, token: String) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val isWeekOffToday = remember { mutableStateOf(false) }
    val isOnLeaveToday = remember { mutableStateOf(false) }
    val hasPunchedInToday = remember { mutableStateOf(false) }
    val hasPunchedOutToday = remember { mutableStateOf(false) }
    val todayTravelKm = remember { mutableStateOf<Double?>(null) }
    val statusMessage = remember { mutableStateOf("") }
    val isPunchingOut = remember { mutableStateOf(false) }
    // Latitude, longitude and address for the upload are filled just before punchOutSelfieUpload.
    // They stay null when no location fix was obtained.
    val pendingPunchOutLat = remember { mutableStateOf<Double?>(null) }
    val pendingPunchOutLon = remember { mutableStateOf<Double?>(null) }
    val pendingPunchOutAddress = remember { mutableStateOf<String?>(null) }
    // The mock-location flag is kept as 1 or 0, not as a Boolean.
    val pendingPunchOutMock = remember { mutableIntStateOf(0) }
    var showCamera by remember { mutableStateOf(false) }
    // Stays null until the preview's post block binds the camera. It is cleared again on dispose.
    // While it is null, the capture button is disabled and capturePunchOut returns early.
    var imageCapture by remember { mutableStateOf<ImageCapture?>(null) }
    var isMarkingVisit by remember { mutableStateOf(false) }
    var visitMessage by remember { mutableStateOf("") }

    LaunchedEffect(riderId, token) {
        refreshPunchOutStatus(
            context, riderId, token, isWeekOffToday, isOnLeaveToday, hasPunchedInToday, hasPunchedOutToday, todayTravelKm
        )
    }
    // A granted permission opens the camera. A denied one only sets the status text, and the Punch
    // Out button stays usable for another request.
    val cameraPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) showCamera = true else statusMessage.value = "Camera permission required"
    }

    // The selfie is taken first; the location, its address and the mock flag are read when it is saved.
    fun capturePunchOut() {
        // Returns silently when the camera is not bound yet.
        val capture = imageCapture ?: return
        isPunchingOut.value = true
        statusMessage.value = ""
        // A millisecond timestamp in the name keeps each capture from reusing an earlier file.
        val file = File(context.cacheDir, "punch_out_capture_${System.currentTimeMillis()}.jpg")
        capture.takePicture(
            ImageCapture.OutputFileOptions.Builder(file).build(),
            ContextCompat.getMainExecutor(context),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    scope.launch {
                        // The file is decoded off the main thread and deleted right after
                        // decoding, whether or not the decode produced a bitmap. From then on only
                        // the in-memory bitmap is used.
                        val bitmap = withContext(Dispatchers.IO) { BitmapFactory.decodeFile(file.path).also { file.delete() } }
                        // Hiding the camera removes the preview, and its dispose step unbinds the
                        // camera before the slower location lookup.
                        showCamera = false
                        if (bitmap == null) {
                            isPunchingOut.value = false
                            statusMessage.value = "Capture failed."
                            return@launch
                        }
                        // The location may be null; then latitude and longitude stay null and the
                        // mock flag is 0.
                        val location = LocationHelper.getLocationForPunchIn(context)
                        pendingPunchOutLat.value = location?.latitude
                        pendingPunchOutLon.value = location?.longitude
                        // For example, a location present and reported as mock gives 1; no
                        // location, or a real one, gives 0.
                        pendingPunchOutMock.intValue = if (location != null && LocationHelper.isMockLocation(location)) 1 else 0
                        pendingPunchOutAddress.value = lookupPunchOutAddress(context, location?.latitude, location?.longitude)
                        // isPunchingOut is handed on here rather than cleared, so the Punch Out
                        // buttons stay disabled until the upload call changes it.
                        punchOutSelfieUpload(
                            context, riderId, token, scope, bitmap, statusMessage, isPunchingOut,
                            pendingPunchOutLat, pendingPunchOutLon, pendingPunchOutAddress, pendingPunchOutMock,
                            hasPunchedOutToday, todayTravelKm, isWeekOffToday, isOnLeaveToday, hasPunchedInToday
                        )
                    }
                }

                // The camera stays shown after an error, so the rider can press capture again.
                override fun onError(exception: ImageCaptureException) {
                    isPunchingOut.value = false
                    statusMessage.value = "Capture failed: ${exception.message}"
                }
            }
        )
    }

    // Independent of punch-out state and guarded only by isMarkingVisit.
    fun markVisit() {
        isMarkingVisit = true
        visitMessage = ""
        // Early returns inside try still reach finally, so the button is re-enabled on every path.
        scope.launch {
            try {
                val location = LocationHelper.getLocationForPunchIn(context)
                if (location == null) {
                    visitMessage = "Location not available. Please try again."
                    return@launch
                }
                // The address may be null; it is sent as an empty string.
                val address = MarkVisitAddressCall(context, location).invoke()
                // Wall-clock time in Asia/Kolkata as "yyyy-MM-dd HH:mm:ss". The US locale keeps
                // the digits ASCII whatever the device language.
                val ts = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .apply { timeZone = TimeZone.getTimeZone("Asia/Kolkata") }.format(Date())
                val r = withContext(Dispatchers.IO) { MarkVisitRequestCall(riderId, token, location, address.orEmpty(), ts).invoke() }
                // duplicateBlocked is checked before success. For example, with a null message and
                // 12 minutes remaining the text is "Visit already marked. Try again in 12 min."
                visitMessage = when {
                    r.duplicateBlocked -> (r.message ?: "Visit already marked.") +
                        (r.minutesRemaining?.let { " Try again in $it min." } ?: "")
                    r.success -> r.message ?: "Visit marked."
                    else -> r.message ?: "Mark visit failed."
                }
            } catch (e: Exception) {
                // Also catches failures from the location and address steps, not only from the
                // request.
                visitMessage = "Error: ${e.message}"
            } finally {
                isMarkingVisit = false
            }
        }
    }

    // The first true flag wins: week off, then leave, then punched out, then punched in.
    val status = when {
        isWeekOffToday.value -> "Week off today"
        isOnLeaveToday.value -> "On leave today"
        hasPunchedOutToday.value -> "Punched out"
        hasPunchedInToday.value -> "Punched in"
        else -> "Not punched in"
    }
    // The server's km value wins. Otherwise the service's local value is used, and a negative
    // value counts as absent, which shows "-".
    val km = todayTravelKm.value ?: TravelTrackingService.getTodayKm(context).takeIf { it >= 0.0 }

    LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        item(content = ComposableSingletonsRiderOneDashboardScreenKt.topSpacer)
        item(content = ComposableSingletonsRiderOneDashboardScreenKt.todaysSummaryHeader)
        item {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Status: $status", fontWeight = FontWeight.SemiBold)
                    // Two decimals in the US format; for example, 3.5 shows "3.50".
                    Text("Km today: ${km?.let { String.format(Locale.US, "%.2f", it) } ?: "-"}")
                }
            }
        }
        item(content = ComposableSingletonsRiderOneDashboardScreenKt.quickActionsHeader)
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (showCamera) {
                    // Lives only inside the showCamera branch. When showCamera turns false,
                    // onDispose clears imageCapture and unbinds every use case, and runCatching
                    // ignores any failure there.
                    DisposableEffect(Unit) {
                        onDispose {
                            imageCapture = null
                            runCatching { ProcessCameraProvider.getInstance(context).get().unbindAll() }
                        }
                    }
                    AndroidView(
                        factory = { ctx ->
                            PreviewView(ctx).apply {
                                // post defers binding until after the factory returns.
                                // getInstance().get() waits for the provider on the thread that
                                // runs this block.
                                post {
                                    try {
                                        val cameraProvider = ProcessCameraProvider.getInstance(ctx).get()
                                        val preview = Preview.Builder().build().also { it.setSurfaceProvider(surfaceProvider) }
                                        val capture = ImageCapture.Builder()
                                            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build()
                                        // Unbinding first drops use cases left from an earlier
                                        // preview before the front camera is bound again.
                                        cameraProvider.unbindAll()
                                        cameraProvider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_FRONT_CAMERA, preview, capture)
                                        // Setting this enables the capture button.
                                        imageCapture = capture
                                    } catch (e: Exception) {
                                        statusMessage.value = "Camera error: ${e.message}"
                                    }
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth().height(320.dp)
                    )
                    // Enabled only with a bound capture use case and no punch-out in flight.
                    Button(
                        onClick = { capturePunchOut() },
                        enabled = imageCapture != null && !isPunchingOut.value,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Capture Selfie & Punch Out") }
                } else {
                    // Usable only after punch-in, before punch-out, and while no punch-out is
                    // running. It opens the camera directly when permission is already held.
                    Button(
                        onClick = {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                showCamera = true
                            } else {
                                cameraPermission.launch(Manifest.permission.CAMERA)
                            }
                        },
                        enabled = hasPunchedInToday.value && !hasPunchedOutToday.value && !isPunchingOut.value,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text(if (isPunchingOut.value) "Punching out..." else "Punch Out") }
                }
                // Shared by permission denial, camera errors and capture failures. The upload
                // helper receives it too.
                if (statusMessage.value.isNotBlank()) Text(statusMessage.value)
                // Mark Visit does not depend on attendance state. It is disabled only while its
                // own request runs.
                Button(onClick = { markVisit() }, enabled = !isMarkingVisit, modifier = Modifier.fillMaxWidth()) {
                    Text(if (isMarkingVisit) "Marking visit..." else "Mark Visit")
                }
                // Cleared at the start of each markVisit call, so only the latest outcome is
                // shown.
                if (visitMessage.isNotBlank()) Text(visitMessage)
            }
        }
    }
}
