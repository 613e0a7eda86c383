/*
 * Renders the announcements, reports, profile and HR screens that the dashboard shows, plus the
 * helpers they share. Each screen loads in a LaunchedEffect keyed on its inputs, runs the calls on
 * Dispatchers.IO, and writes the results into remembered state. Failures become text messages, not
 * crashes. The HR forms validate locally, submit, and on success clear their MutableState fields
 * through the reset helpers and call onSubmitted. That bumps the parent's reload counter, so the
 * leave balance and application statuses are fetched again. Marking an announcement read updates
 * the local list and sends the new unread count back to the dashboard badge.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.example.riderone.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.riderone.C_TEXT_SEC
import com.example.riderone.api.AnnouncementItem
import com.example.riderone.api.AnnouncementMarkReadRequest
import com.example.riderone.api.AttendanceCheckResponse
import com.example.riderone.api.HrProApplicationStatusItem
import com.example.riderone.api.HrProLeaveBalanceItem
import com.example.riderone.api.RiderApiService
import com.example.riderone.api.RiderEmployeeProfileResponse
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// ---- Form resets (called by the Reset*Action classes) ----

internal fun resetLeaveForm(
    leaveType: MutableState<String>,
    fromDate: MutableState<String>,
    toDate: MutableState<String>,
    leaveReason: MutableState<String>,
    confirmDeduction: MutableState<Boolean>,
    leaveTypeExpanded: MutableState<Boolean>,
    showLeaveRangePicker: MutableState<Boolean>,
    showLeaveDeductionConfirmDialog: MutableState<Boolean>,
    leaveDeductionConfirmMessage: MutableState<String>
) {
    // Every text field becomes "" and every flag false. The section's busy and message state are
    // not touched, so a success message set afterwards still shows.
    listOf(leaveType, fromDate, toDate, leaveReason, leaveDeductionConfirmMessage).forEach { it.value = "" }
    listOf(confirmDeduction, leaveTypeExpanded, showLeaveRangePicker, showLeaveDeductionConfirmDialog).forEach { it.value = false }
}

internal fun resetRegularizationForm(
    regularizationDate: MutableState<String>,
    regularizationReason: MutableState<String>,
    showRegularizationDatePicker: MutableState<Boolean>
) {
    // Also closes the date picker, in case it was left open.
    regularizationDate.value = ""
    regularizationReason.value = ""
    showRegularizationDatePicker.value = false
}

internal fun resetReimbursementForm(
    reimbursementDate: MutableState<String>,
    reimbursementCategory: MutableState<String>,
    reimbursementAmount: MutableState<String>,
    reimbursementDescription: MutableState<String>,
    reimbursementCategoryExpanded: MutableState<Boolean>,
    showReimbursementDatePicker: MutableState<Boolean>
) {
    // Both the expanded dropdown and the date picker are closed along with the cleared text.
    listOf(reimbursementDate, reimbursementCategory, reimbursementAmount, reimbursementDescription).forEach { it.value = "" }
    reimbursementCategoryExpanded.value = false
    showReimbursementDatePicker.value = false
}

// ---- Announcements ----

/** Marks an unread announcement read on the server, then locally, and reports the new unread count. */
internal fun markAsRead(
    scope: CoroutineScope,
    riderId: String,
    token: String,
    markingIds: MutableState<Set<Int>>,
    items: MutableState<List<AnnouncementItem>>,
    item: AnnouncementItem,
    onUnreadCountChange: (Int) -> Unit
) {
    // Does nothing for items already read or already being marked, so repeated taps send one
    // request per item.
    if (item.isRead || item.id in markingIds.value) return
    // A new Set replaces the old one, because changing the state's value is what triggers
    // recomposition.
    markingIds.value = markingIds.value + item.id
    scope.launch {
        try {
            val r = withContext(Dispatchers.IO) {
                // The request carries only rider, token and announcement id.
                RiderApiService.api.markAnnouncementRead(AnnouncementMarkReadRequest(riderId, token, item.id))
            }
            if (r.success) {
                // Only the matching item is copied with isRead set; the other items are kept as
                // they are.
                items.value = items.value.map { if (it.id == item.id) it.copy(isRead = true) else it }
                // The server's count is preferred. Otherwise unread items are counted in the list
                // just updated.
                onUnreadCountChange(r.unreadCount ?: items.value.count { !it.isRead })
            }
        } catch (_: Exception) {
        } finally {
            // Runs on success, failure and exceptions alike. A failed item leaves the set and
            // stays unread, so it can be tapped again. Failures are not reported to the user.
            markingIds.value = markingIds.value - item.id
        }
    }
}

/** The first parser that reads raw decides the formatted text; otherwise raw is shown as sent. */
internal fun prettyCreatedAt(createdAtParsers: List<SimpleDateFormat>, createdAtFormatter: SimpleDateFormat, raw: String?): String {
    // Null or blank input gives an empty string, so no "Created" text has to be guarded by the
    // caller.
    if (raw.isNullOrBlank()) return ""
    // Parsers are tried in list order. parse(String) may stop before the end of raw, so trailing
    // text after the seconds can still match.
    for (parser in createdAtParsers) {
        runCatching { parser.parse(raw) }.getOrNull()?.let { return createdAtFormatter.format(it) }
    }
    // Text no parser reads is returned unchanged.
    return raw
}

/**
 * The list of announcements with priority chips. Taps on a card mark it read, and every new unread
 * count is sent back through onUnreadCountChange.
 */
@Composable
internal fun RiderOneAnnouncementsScreen(riderId: String, token: String, onUnreadCountChange: (Int) -> Unit) {
    val scope = rememberCoroutineScope()
    val announcements = remember { mutableStateOf<List<AnnouncementItem>>(emptyList()) }
    // Ids whose mark-read request is in flight. markAsRead checks it to skip duplicates.
    val markingIds = remember { mutableStateOf<Set<Int>>(emptySet()) }
    // Holds the loading text until the load finishes, then an empty-list notice, an error, or ""
    // to hide the row.
    var message by remember { mutableStateOf("Loading announcements...") }
    // The parsers and the formatter are remembered, so they are built once per screen rather than
    // on every recomposition.
    val parsers = remember { listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss").map { SimpleDateFormat(it, Locale.US) } }
    val formatter = remember { SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US) }

    // Loads once per rider and token. A successful load replaces the whole list and also resets
    // the dashboard badge.
    LaunchedEffect(riderId, token) {
        try {
            val r = withContext(Dispatchers.IO) { loadAnnouncements(riderId, token) }
            if (r.success) {
                announcements.value = r.items
                onUnreadCountChange(r.unreadCount ?: r.items.count { !it.isRead })
                // The message row clears when items exist, and reads "No announcements." when the
                // server returns none.
                message = if (r.items.isEmpty()) "No announcements." else ""
            } else {
                // An unsuccessful reply leaves any earlier list in place and shows the server's
                // message or the fallback.
                message = r.message ?: "Unable to load announcements."
            }
        } catch (_: Exception) {
            message = "Unable to load announcements."
        }
    }
    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The message row sits above the cards, so the loading or error text shows even while the
        // list is empty.
        if (message.isNotEmpty()) item { Text(message, color = C_TEXT_SEC) }
        // Keyed by id, so ids must be distinct, as LazyColumn requires unique keys. Priority is
        // lowercased before matching; "high" and "urgent" share one color pair, "low" has its own,
        // and any other value uses the default pair.
        items(announcements.value, key = { it.id }) { item ->
            val (chipBg, chipFg) = when (item.priority.lowercase(Locale.US)) {
                "high", "urgent" -> Color(0xFFFEE2E2) to Color(0xFFB91C1C)
                "low" -> Color(0xFFF1F5F9) to Color(0xFF475569)
                else -> Color(0xFFDBEAFE) to Color(0xFF1E40AF)
            }
            Card(Modifier.fillMaxWidth()) {
                // The card content gets the same state holders this screen owns, so any change it
                // makes to announcements or markingIds recomposes this list.
                AnnouncementCardContent(
                    scope, riderId, token, onUnreadCountChange, item, markingIds, announcements, chipBg, chipFg, parsers, formatter
                ).invoke(this)
            }
        }
    }
}

// ---- Reports and profile ----

@Composable
internal fun RiderOneReportsScreen(riderId: String, token: String) {
    // Shows a checking text until the loader writes a result into this state.
    val attendanceState = remember { mutableStateOf("Checking attendance...") }
    // The state holder is passed in, so the loader writes the card text itself.
    LaunchedEffect(riderId, token) { loadReportsAttendance(riderId, token, attendanceState) }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        SectionHeader("Today's Attendance")
        Card(Modifier.fillMaxWidth()) { Text(attendanceState.value, Modifier.padding(16.dp)) }
    }
}

@Composable
private fun InfoRow(label: String, value: String?) {
    // The label and value take weights 1 and 1.5, so the row splits 40 to 60.
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(label, Modifier.weight(1f), color = C_TEXT_SEC)
        // Null or blank values show "-".
        Text(value?.takeIf { it.isNotBlank() } ?: "-", Modifier.weight(1.5f))
    }
}

/**
 * Profile details and today's attendance, loaded one after the other. Each load shows its own
 * fallback text on failure.
 */
@Composable
internal fun RiderOneProfileScreen(riderId: String, riderName: String, token: String) {
    var profile by remember { mutableStateOf<RiderEmployeeProfileResponse?>(null) }
    var attendance by remember { mutableStateOf<AttendanceCheckResponse?>(null) }
    var message by remember { mutableStateOf("Loading profile...") }
    LaunchedEffect(riderId, token) {
        // The message is the result of the whole try. The profile is stored even when
        // unsuccessful, but its rows only show when success is true.
        message = try {
            val p = withContext(Dispatchers.IO) { loadEmployeeProfile(riderId, token) }
            profile = p
            if (p.success) "" else p.message ?: "Unable to load profile."
        } catch (_: Exception) {
            "Unable to load profile."
        }
        // Loaded only after the profile call returns. Any exception leaves attendance null, which
        // shows the fallback text below.
        attendance = runCatching { withContext(Dispatchers.IO) { fetchProfileAttendance(riderId, token) } }.getOrNull()
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        SectionHeader(riderName)
        InfoRow("Employee ID", riderId)
        if (message.isNotEmpty()) Text(message, color = C_TEXT_SEC)
        // The Photo row shows the path as text; no image is loaded.
        profile?.takeIf { it.success }?.let { p ->
            InfoRow("Photo", p.photoPath)
            InfoRow("Mobile", p.mobileNo)
            InfoRow("Date of birth", p.dateOfBirth)
            InfoRow("Zone", p.zone)
            InfoRow("Department", p.department)
            InfoRow("Position", p.position)
        }
        Box(Modifier.padding(top = 24.dp, bottom = 12.dp)) { SectionHeader("Today's Attendance") }
        val a = attendance
        // Both a missing reply and an unsuccessful one reach this branch. The server's message is
        // used when present.
        if (a == null || !a.success) {
            Text(a?.message ?: "Unable to verify attendance status.", color = C_TEXT_SEC)
        } else {
            InfoRow("Punch in", a.punchInTime)
            InfoRow("Punch out", a.punchOutTime)
            InfoRow("Travel km", a.travelKm?.toString())
            if (a.isOnLeave) Text("On leave today")
            if (a.isOnWeekOff) Text("Week off today")
        }
    }
}

// ---- HR ----

@Composable
internal fun RiderOneHrScreen(riderId: String, token: String) {
    // Tab indexes match the when branches below, and index 4 falls to else, the status list.
    val tabs = listOf("Attendance", "Leave", "Regularization", "Reimbursement", "Status")
    var tab by remember { mutableIntStateOf(0) }
    var balance by remember { mutableStateOf<List<HrProLeaveBalanceItem>>(emptyList()) }
    var statuses by remember { mutableStateOf<List<HrProApplicationStatusItem>>(emptyList()) }
    var statusMessage by remember { mutableStateOf("") }
    // A counter whose only job is to trigger the reload effect when a form submits.
    var reloads by remember { mutableIntStateOf(0) }

    // Keyed on tab and reloads, so every tab switch and every submission fetches both the leave
    // balance and the statuses again. riderId and token are not keys.
    LaunchedEffect(tab, reloads) {
        // A failed or unsuccessful balance load keeps the previous list.
        runCatching { withContext(Dispatchers.IO) { fetchLeaveBalance(riderId, token) } }.getOrNull()
            ?.takeIf { it.success }?.let { balance = it.items }
        statusMessage = try {
            val r = withContext(Dispatchers.IO) { fetchApplicationStatuses(riderId, token) }
            if (r.success) statuses = r.items
            // For example, success with no items gives "No applications yet.", and failure without
            // a message gives "Unable to load statuses."
            if (!r.success) r.message ?: "Unable to load statuses." else if (r.items.isEmpty()) "No applications yet." else ""
        } catch (_: Exception) {
            "Unable to load statuses."
        }
    }
    // Passed to each form section and called only on a successful submission.
    val onSubmitted: () -> Unit = { reloads++ }

    Column(Modifier.fillMaxSize()) {
        // Chips wrap onto a second row, so every section stays in reach.
        FlowRow(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A chip is selected when its index equals tab. Clicking it sets tab, which also
            // triggers the reload above.
            tabs.forEachIndexed { i, title -> FilterChip(selected = tab == i, onClick = { tab = i }, label = { Text(title) }) }
        }
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            when (tab) {
                0 -> HrCalendarSection(riderId, token)
                1 -> HrLeaveSection(riderId, token, balance, onSubmitted)
                2 -> HrRegularizationSection(riderId, token, onSubmitted)
                3 -> HrReimbursementSection(riderId, token, onSubmitted)
                else -> {
                    if (statusMessage.isNotEmpty()) Text(statusMessage, color = C_TEXT_SEC)
                    statuses.forEach { s ->
                        Card(Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                Row {
                                    // The first letter is capitalized, so "leave" shows as
                                    // "Leave". The status color uses the strong shade.
                                    Text(s.applicationType.replaceFirstChar { it.uppercase() }, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                                    Text(s.status, fontWeight = FontWeight.Bold, color = hrStatusColor(s.status, strong = true))
                                }
                                // Null dates are dropped, and distinct collapses a single-day
                                // range, so a from date equal to the to date shows once.
                                val dates = listOfNotNull(s.fromDate, s.toDate).distinct().joinToString(" to ")
                                if (dates.isNotEmpty()) Text(dates)
                                s.amount?.let { Text("Amount: $it") }
                                s.reason?.takeIf { it.isNotBlank() }?.let { Text(it, color = C_TEXT_SEC) }
                                s.createdAt?.let { Text("Applied: $it", color = C_TEXT_SEC) }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Matching is case-insensitive by substring, and the first matching branch wins. "Half day leave"
 * therefore takes the half/pending pair, not the leave pair. A null status gives a transparent
 * fill, so days without a record stay unfilled. strong selects the second color of the pair.
 */
private fun hrStatusColor(status: String?, strong: Boolean = false): Color {
    val s = status?.lowercase(Locale.US) ?: return Color.Transparent
    val (light, dark) = when {
        "present" in s || "approved" in s -> Color(0xFFBBF7D0) to Color(0xFF15803D)
        "absent" in s || "reject" in s -> Color(0xFFFECACA) to Color(0xFFB91C1C)
        "half" in s || "pending" in s -> Color(0xFFFEF08A) to Color(0xFFA16207)
        "leave" in s -> Color(0xFFFED7AA) to Color(0xFFC2410C)
        "week" in s || "holiday" in s -> Color(0xFFE2E8F0) to Color(0xFF475569)
        else -> Color(0xFFDBEAFE) to Color(0xFF1E40AF)
    }
    return if (strong) dark else light
}

@Composable
private fun HrCalendarSection(riderId: String, token: String) {
    // Holds YearMonth.toString() text in "yyyy-MM" form. It is passed as state to the monthly
    // fetch, and changing it is what reloads.
    val monthKey = remember { mutableStateOf(YearMonth.now().toString()) }
    var entries by remember { mutableStateOf<List<RiderOneHrCalendarEntry>>(emptyList()) }
    var message by remember { mutableStateOf("") }
    var selected by remember { mutableStateOf<RiderOneHrCalendarDayCell?>(null) }
    // Each month change clears the selected day and shows the loading text until the reply
    // arrives.
    LaunchedEffect(monthKey.value) {
        message = "Loading..."
        selected = null
        message = try {
            val r = withContext(Dispatchers.IO) { fetchMonthlyAttendance(riderId, token, monthKey) }
            // The first ten characters of each date are parsed as an ISO date, and rows that fail
            // are dropped. Entries are taken from the reply even when success is false.
            entries = r.items.mapNotNull { d ->
                runCatching { LocalDate.parse(d.date.take(10)) }.getOrNull()
                    ?.let { RiderOneHrCalendarEntry(it.year, it.monthValue, it.dayOfMonth, d.status, d.remarks) }
            }
            if (r.success) "" else r.message ?: "Unable to load attendance."
        } catch (_: Exception) {
            // After an exception the grid shows no statuses rather than the previous month's.
            entries = emptyList()
            "Unable to load attendance."
        }
    }
    // Parsed again on each recomposition from the same key, so the header, the grid and the arrows
    // always agree.
    val month = YearMonth.parse(monthKey.value)
    // Only the shown month's entries are kept. If a day appears twice, associate keeps the later
    // entry.
    val cells = entries.filter { it.year == month.year && it.month == month.monthValue }
        .associate { it.day to RiderOneHrCalendarDayCell(it.day, it.status, it.remarks) }

    // Each arrow writes the previous or next month's key, which starts the load effect above.
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { monthKey.value = month.minusMonths(1).toString() }) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous month")
        }
        Text(
            month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US)),
            Modifier.weight(1f), textAlign = TextAlign.Center, fontWeight = FontWeight.Bold
        )
        IconButton(onClick = { monthKey.value = month.plusMonths(1).toString() }) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next month")
        }
    }
    // Monday-first headers, matching the lead computed below.
    Row { listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun").forEach { Text(it, Modifier.weight(1f), textAlign = TextAlign.Center, color = C_TEXT_SEC) } }
    // Blank cells before day 1 in a Monday-first week: Monday gives 0, Sunday gives 6.
    val lead = month.atDay(1).dayOfWeek.value - 1
    // Rounds up to whole weeks. For example, a 31-day month starting on a Sunday gives lead 6 and
    // (6 + 31 + 6) / 7 = 6 rows.
    val weeks = (lead + month.lengthOfMonth() + 6) / 7
    for (week in 0 until weeks) {
        Row {
            for (col in 0..6) {
                // With lead 6, week 0 column 0 gives day -5, which is left blank, and column 6
                // gives day 1.
                val day = week * 7 + col - lead + 1
                Box(Modifier.weight(1f).aspectRatio(1f).padding(2.dp), contentAlignment = Alignment.Center) {
                    if (day in 1..month.lengthOfMonth()) {
                        val cell = cells[day]
                        Box(
                            Modifier.fillMaxSize().clip(RoundedCornerShape(6.dp)).background(hrStatusColor(cell?.status))
                                .clickable { selected = cell ?: RiderOneHrCalendarDayCell(day, "No record", null) },
                            contentAlignment = Alignment.Center
                        ) { Text("$day") }
                    }
                }
            }
        }
    }
    // Remarks are appended after a dash only when non-blank.
    selected?.let { Text("Day ${it.dayNumber}: ${it.status}" + (it.remarks?.takeIf { r -> r.isNotBlank() }?.let { r -> " - $r" } ?: "")) }
    // Shown below the grid, so the loading or error text does not shift the calendar.
    if (message.isNotEmpty()) Text(message, color = C_TEXT_SEC)
}

/**
 * DatePicker selections are UTC-midnight millis. Formatting them in UTC keeps the picked day from
 * shifting in time zones behind UTC.
 */
private fun isoDate(utcMillis: Long): String =
    SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(utcMillis)

@Composable
private fun HrTextField(label: String, value: MutableState<String>, trailing: (@Composable () -> Unit)? = null) {
    OutlinedTextField(
        value = value.value, onValueChange = { value.value = it }, label = { Text(label) },
        trailingIcon = trailing, modifier = Modifier.fillMaxWidth()
    )
}

/** A date typed as yyyy-MM-dd or picked from a calendar dialog. */
@Composable
private fun HrDateField(label: String, value: MutableState<String>, showPicker: MutableState<Boolean>) {
    // The field also accepts typed text, and its format is not checked here.
    HrTextField(label, value) {
        IconButton(onClick = { showPicker.value = true }) { Icon(Icons.Default.CalendarMonth, contentDescription = "Pick $label") }
    }
    if (showPicker.value) {
        // The picker state exists only while the dialog is shown, so each opening starts with no
        // selection.
        val state = rememberDatePickerState()
        DatePickerDialog(
            onDismissRequest = { showPicker.value = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedDateMillis?.let { value.value = isoDate(it) }
                    showPicker.value = false
                }) { Text("OK") }
            },
            dismissButton = { TextButton(onClick = { showPicker.value = false }) { Text("Cancel") } }
        ) { DatePicker(state) }
    }
}

@Composable
private fun HrChoiceField(label: String, value: MutableState<String>, expanded: MutableState<Boolean>, choices: List<String>) {
    // The Box anchors the dropdown to the field. The field stays editable, so its value need not
    // be one of the choices.
    Box {
        HrTextField(label, value) {
            IconButton(onClick = { expanded.value = true }) { Icon(Icons.Default.ArrowDropDown, contentDescription = "Choose $label") }
        }
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            choices.forEach { choice ->
                DropdownMenuItem(text = { Text(choice) }, onClick = { value.value = choice; expanded.value = false })
            }
        }
    }
}

@Composable
private fun HrLeaveSection(riderId: String, token: String, balance: List<HrProLeaveBalanceItem>, onApplied: () -> Unit) {
    val scope = rememberCoroutineScope()
    val leaveType = remember { mutableStateOf("") }
    val fromDate = remember { mutableStateOf("") }
    val toDate = remember { mutableStateOf("") }
    val leaveReason = remember { mutableStateOf("") }
    val confirmDeduction = remember { mutableStateOf(false) }
    val leaveTypeExpanded = remember { mutableStateOf(false) }
    val showLeaveRangePicker = remember { mutableStateOf(false) }
    val showLeaveDeductionConfirmDialog = remember { mutableStateOf(false) }
    val leaveDeductionConfirmMessage = remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf("") }

    // force is passed through to the request. The form button sends false, and the dialog's
    // Confirm sends true.
    fun submitLeave(force: Boolean) {
        val cleanReason = leaveReason.value.trim()
        // All four inputs are required. The reason is checked after trimming, and the other values
        // are trimmed when sent.
        if (leaveType.value.isBlank() || fromDate.value.isBlank() || toDate.value.isBlank() || cleanReason.isEmpty()) {
            message = "Fill in leave type, dates and reason."
            return
        }
        // Set before launching, which disables the button until finally runs.
        busy = true
        message = ""
        scope.launch {
            try {
                val r = withContext(Dispatchers.IO) {
                    applyLeaveRequest(
                        riderId, token, leaveType.value.trim(), fromDate.value.trim(), toDate.value.trim(),
                        cleanReason, force, confirmDeduction
                    )
                }
                when {
                    // The fields are cleared, the server's message is shown, and the parent is
                    // told to reload the balance and statuses.
                    r.success -> {
                        ResetLeaveAction(
                            leaveType, fromDate, toDate, leaveReason, confirmDeduction, leaveTypeExpanded,
                            showLeaveRangePicker, showLeaveDeductionConfirmDialog, leaveDeductionConfirmMessage
                        ).invoke()
                        message = r.message ?: "Leave applied."
                        onApplied()
                    }
                    // The form is kept as entered, and the dialog shows the server's text or the
                    // fallback.
                    r.requiresDeductionConfirmation -> {
                        leaveDeductionConfirmMessage.value = r.message ?: "This leave will be deducted from salary."
                        showLeaveDeductionConfirmDialog.value = true
                    }
                    else -> message = r.message ?: "Leave request failed."
                }
            } catch (_: Exception) {
                message = "Network error. Please try again."
            } finally {
                busy = false
            }
        }
    }

    if (message.isNotEmpty()) Text(message, fontWeight = FontWeight.SemiBold)
    SectionHeader("Leave Balance")
    if (balance.isEmpty()) Text("No leave balance.", color = C_TEXT_SEC)
    // A missing balance or allotment shows as 0.0; for example, "0.0 of 12.0 left".
    balance.forEach { b -> InfoRow(b.leaveType, "${b.balance ?: 0.0} of ${b.allotted ?: 0.0} left") }
    SectionHeader("Apply Leave")
    // The choices are the balance's leave types, so an empty balance gives an empty dropdown.
    // Typing is still possible.
    HrChoiceField("Leave type", leaveType, leaveTypeExpanded, balance.map { it.leaveType })
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // This field's calendar opens the range picker, which fills both dates. The To date field
        // has no picker of its own.
        Column(Modifier.weight(1f)) { HrDateField("From date", fromDate, showLeaveRangePicker) }
        Column(Modifier.weight(1f)) { HrTextField("To date", toDate) }
    }
    HrTextField("Reason", leaveReason)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = confirmDeduction.value, onCheckedChange = { confirmDeduction.value = it })
        Text("I accept salary deduction if my balance is short")
    }
    Button(onClick = { submitLeave(false) }, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
        Text(if (busy) "Submitting..." else "Apply Leave")
    }

    // The "From date" calendar picks the whole range.
    if (showLeaveRangePicker.value) {
        // A range picker state that starts fresh each time the dialog opens.
        val state = rememberDateRangePickerState()
        DatePickerDialog(
            onDismissRequest = { showLeaveRangePicker.value = false },
            confirmButton = {
                TextButton(onClick = {
                    state.selectedStartDateMillis?.let { fromDate.value = isoDate(it) }
                    (state.selectedEndDateMillis ?: state.selectedStartDateMillis)?.let { toDate.value = isoDate(it) }
                    showLeaveRangePicker.value = false
                }) { Text("OK") }
            },
            dismissButton = { TextButton(onClick = { showLeaveRangePicker.value = false }) { Text("Cancel") } }
        ) { DateRangePicker(state, Modifier.weight(1f)) }
    }
    // Confirm closes the dialog and resends the same fields with force true. Cancel just closes it
    // and keeps the form.
    if (showLeaveDeductionConfirmDialog.value) {
        AlertDialog(
            onDismissRequest = { showLeaveDeductionConfirmDialog.value = false },
            title = { Text("Confirm salary deduction") },
            text = { Text(leaveDeductionConfirmMessage.value) },
            confirmButton = {
                TextButton(onClick = {
                    showLeaveDeductionConfirmDialog.value = false
                    submitLeave(true)
                }) { Text("Confirm") }
            },
            dismissButton = { TextButton(onClick = { showLeaveDeductionConfirmDialog.value = false }) { Text("Cancel") } }
        )
    }
}

@Composable
private fun HrRegularizationSection(riderId: String, token: String, onSubmitted: () -> Unit) {
    val scope = rememberCoroutineScope()
    val regularizationDate = remember { mutableStateOf("") }
    val regularizationReason = remember { mutableStateOf("") }
    val showRegularizationDatePicker = remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf("") }

    if (message.isNotEmpty()) Text(message, fontWeight = FontWeight.SemiBold)
    SectionHeader("Attendance Regularization")
    HrDateField("Date", regularizationDate, showRegularizationDatePicker)
    HrTextField("Reason", regularizationReason)
    Button(
        onClick = {
            val cleanDate = regularizationDate.value.trim()
            if (cleanDate.isEmpty() || regularizationReason.value.isBlank()) {
                message = "Fill in date and reason."
                return@Button
            }
            busy = true
            message = ""
            scope.launch {
                try {
                    val r = withContext(Dispatchers.IO) {
                        // Runs off the main thread. The reason goes in as the MutableState, not as
                        // a string.
                        submitRegularizationRequest(riderId, token, cleanDate, regularizationReason)
                    }
                    if (r.success) {
                        ResetRegularizationAction(regularizationDate, regularizationReason, showRegularizationDatePicker).invoke()
                        onSubmitted()
                    }
                    // The server's message wins on both success and failure, and a fallback
                    // applies only when it is null.
                    message = r.message ?: if (r.success) "Regularization submitted." else "Regularization failed."
                } catch (_: Exception) {
                    message = "Network error. Please try again."
                } finally {
                    busy = false
                }
            }
        },
        enabled = !busy,
        modifier = Modifier.fillMaxWidth()
    ) { Text(if (busy) "Submitting..." else "Submit Regularization") }
}

@Composable
private fun HrReimbursementSection(riderId: String, token: String, onSubmitted: () -> Unit) {
    val scope = rememberCoroutineScope()
    val reimbursementDate = remember { mutableStateOf("") }
    val reimbursementCategory = remember { mutableStateOf("") }
    val reimbursementAmount = remember { mutableStateOf("") }
    val reimbursementDescription = remember { mutableStateOf("") }
    val reimbursementCategoryExpanded = remember { mutableStateOf(false) }
    val showReimbursementDatePicker = remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf("") }

    if (message.isNotEmpty()) Text(message, fontWeight = FontWeight.SemiBold)
    SectionHeader("Reimbursement Claim")
    HrDateField("Expense date", reimbursementDate, showReimbursementDatePicker)
    // A fixed category list; a typed value that is not in the list is still accepted.
    HrChoiceField("Category", reimbursementCategory, reimbursementCategoryExpanded, listOf("Fuel", "Travel", "Food", "Mobile", "Other"))
    HrTextField("Amount", reimbursementAmount)
    HrTextField("Description", reimbursementDescription)
    Button(
        onClick = {
            val cleanExpenseDate = reimbursementDate.value.trim()
            val amount = reimbursementAmount.value.trim().toDoubleOrNull()?.takeIf { it > 0 }
            if (cleanExpenseDate.isEmpty() || reimbursementCategory.value.isBlank() || amount == null ||
                reimbursementDescription.value.isBlank()
            ) {
                message = "Fill in date, category, a valid amount and description."
                return@Button
            }
            busy = true
            message = ""
            scope.launch {
                try {
                    val r = withContext(Dispatchers.IO) {
                        // Category and description are passed as their state holders, and the
                        // parsed amount as a Double.
                        SubmitReimbursementCall(
                            riderId, token, cleanExpenseDate, amount, reimbursementCategory, reimbursementDescription
                        ).invoke()
                    }
                    if (r.success) {
                        // Clears every field and closes the dropdown and the date picker.
                        ResetReimbursementAction(
                            reimbursementDate, reimbursementCategory, reimbursementAmount, reimbursementDescription,
                            reimbursementCategoryExpanded, showReimbursementDatePicker
                        ).invoke()
                        onSubmitted()
                    }
                    // As in regularization, a non-null server message replaces both fallback
                    // texts.
                    message = r.message ?: if (r.success) "Reimbursement submitted." else "Reimbursement failed."
                } catch (_: Exception) {
                    message = "Network error. Please try again."
                } finally {
                    busy = false
                }
            }
        },
        enabled = !busy,
        modifier = Modifier.fillMaxWidth()
    ) { Text(if (busy) "Submitting..." else "Submit Reimbursement") }
}
