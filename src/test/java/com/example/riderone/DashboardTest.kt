/*
 * Exercises one rider's dashboard on a Robolectric device: drawer navigation and back handling,
 * punch-out with a selfie, visit marking, leave with salary deduction, the attendance calendar, HR
 * form validation and announcements. The private open helper navigates through the drawer, using
 * the employee ID line as the sign that the drawer is open and then gone. badge reads the unread
 * count as the screen text just before the bell's "Notifications" text, returning 0 when that is
 * not a number. All results are read from the screen after the app has talked to the server.
 */
package com.example.riderone

import androidx.compose.ui.semantics.SemanticsProperties
import devicehost.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The dashboard of NEHA (no other test file punches her in or out); each test works in any order. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    /**
     * Opens the drawer, taps an entry, then waits 800 ms for the drawer to close before asserting
     * the ID line is gone.
     */
    private fun Device.open(entry: String) {
        tap("Menu")
        assertTrue(waitFor("ID: EMP1002"))
        tap(entry)
        waitMs(800)
        assertTrue(findNode("ID: EMP1002") == null)
    }

    /** The number on the bell's badge (0 when no badge shows): the text read just before the bell. */
    private fun Device.badge(): Int = screenTexts().let { t -> t.getOrNull(t.indexOf("Notifications") - 1)?.toIntOrNull() ?: 0 }

    @Test
    fun drawerSwitchesScreensAndBackClosesDrawerThenGoesHomeThenLeavesOnSecondPress() {
        val device = onDashboard(NEHA)
        device.open("Profile")
        // The profile screen under its title, filled from the server.
        assertTrue(device.waitFor("Senior Delivery Rider"))
        // These profile values come from the server's record for the rider.
        assertTrue(device.screenTexts().containsAll(listOf("Profile", "Bandra", "Field Delivery", "1991-11-02", "09123456780")))
        device.tap("Menu")
        assertTrue(device.waitFor("ID: EMP1002"))
        // The first back only closes the drawer; the profile screen stays.
        device.back()
        device.waitMs(800)
        assertTrue(device.findNode("ID: EMP1002") == null && device.findNode("Senior Delivery Rider") != null)
        // The second back leaves the profile for the home screen.
        device.back()
        assertTrue(device.waitFor("Today's Summary"))
        // On the home screen, back warns with a toast instead of leaving.
        device.back()
        assertTrue(device.show().contains("[toast] Press back again to exit"))
        // After 2.3 seconds the earlier press no longer counts, so the next back does not close
        // the app; only the back right after it does.
        device.waitMs(2300)
        device.back()
        assertFalse(device.closed)
        device.back()
        assertTrue(device.closed)
        device.close()
    }

    @Test
    fun punchOutWithSelfieIsStoredOnTheServer() {
        val device = onDashboard(NEHA)
        device.open("Reports")
        // Reports confirms the rider is punched in before the punch-out is tried.
        assertTrue(device.waitFor("Tracking in progress (punched in)."))
        device.open("Dashboard")
        assertTrue(device.waitFor("Status: Punched in"))
        device.tap("Punch Out")
        // The capture button is enabled once the camera is bound.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end &&
            device.findNode("Capture Selfie & Punch Out")?.config?.contains(SemanticsProperties.Disabled) != false
        ) device.waitMs(200)
        // Taps even if the deadline passed, so an unbound camera shows up as the next assertion
        // failing.
        device.tap("Capture Selfie & Punch Out")
        assertTrue(device.waitFor("Punch out marked."))
        assertTrue(device.waitFor("Status: Punched out"))
        device.open("Reports")
        assertTrue(device.waitFor("Punched out for today."))
        device.close()
    }

    @Test
    fun markVisitShowsTheServersAnswerAndBlocksADuplicate() {
        val device = onDashboard(NEHA)
        // Marking a visit needs a location, so one is set first.
        device.location(19.0652, 72.8226)
        device.tap("Mark Visit")
        assertTrue(device.waitFor("Visit marked."))
        device.tap("Mark Visit")
        // A second mark at the same place is refused; the minutes since and the wait come from the
        // server.
        assertTrue(device.waitFor("Visit already marked here 0 min ago. Try again in 15 min."))
        device.close()
    }

    @Test
    fun leaveBeyondTheBalanceAsksToConfirmDeductionAndIsListed() {
        val device = onDashboard(NEHA)
        device.open("HR")
        device.tap("Leave")
        assertTrue(device.waitFor("Sick Leave"))
        // The leave starts 40 days ahead so it lies in the future.
        val from = LocalDate.now().plusDays(40)
        device.type("Leave type", "Sick Leave")
        device.type("From date", from.toString())
        // From plus 9 days is 10 days inclusive; with 6 days of balance, 10 − 6 = 4 are deducted,
        // as the next messages state.
        device.type("To date", from.plusDays(9).toString())
        device.type("Reason", "Surgery")
        device.tap("Apply Leave")
        assertTrue(device.waitFor("Confirm salary deduction"))
        assertTrue(device.waitFor("Only 6 day(s) of Sick Leave left. 4 day(s) will be deducted from your salary."))
        device.tap("Confirm")
        assertTrue(device.waitFor("Leave applied for 10 day(s) (4 with salary deduction); pending approval."))
        device.tap("Status")
        // The status list shows the leave by its date range.
        assertTrue(device.waitFor("$from to ${from.plusDays(9)}"))
        assertTrue(device.screenTexts().containsAll(listOf("Leave", "Pending", "Sick Leave: Surgery")))
        device.close()
    }

    @Test
    fun calendarSwitchesMonthAndShowsADaysStatusFromTheServer() {
        val device = onDashboard(NEHA)
        device.open("HR")
        val month = YearMonth.now()
        // Month titles are formatted in US English, a full month name and four-digit year, to
        // match the calendar header.
        assertTrue(device.waitFor(month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US))))
        device.tap("Previous month")
        assertTrue(device.waitFor(month.minusMonths(1).format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US))))
        // Gives the previous month's attendance time to load before a day is tapped.
        device.waitMs(500)
        device.tap("1")
        assertTrue(device.waitFor("Day 1: Absent"))
        device.close()
    }

    @Test
    fun regularizationAndReimbursementRefuseEmptyFieldsAndFutureDates() {
        val device = onDashboard(NEHA)
        device.open("HR")
        val future = LocalDate.now().plusDays(5).toString()
        device.tap("Regularization")
        // Submitting with nothing filled is refused before any date check.
        device.tap("Submit Regularization")
        assertTrue(device.waitFor("Fill in date and reason."))
        device.type("Date", future)
        device.type("Reason", "Forgot to punch in")
        device.tap("Submit Regularization")
        // With both fields filled, the future date is the remaining reason for refusal.
        assertTrue(device.waitFor("You cannot regularize a future date."))
        device.tap("Reimbursement")
        device.type("Expense date", future)
        device.type("Category", "Fuel")
        // An amount of 0 counts as invalid, so the generic message is shown even though every
        // field has text.
        device.type("Amount", "0")
        device.type("Description", "Fuel for Bandra route")
        device.tap("Submit Reimbursement")
        assertTrue(device.waitFor("Fill in date, category, a valid amount and description."))
        // A valid amount leaves the future expense date as the only refusal.
        device.type("Amount", "250")
        device.tap("Submit Reimbursement")
        assertTrue(device.waitFor("Expense date cannot be in the future."))
        device.close()
    }

    @Test
    fun readingAnAnnouncementLowersTheBadge() {
        val device = onDashboard(NEHA)
        // Gives the badge time to load before it is read.
        device.waitMs(1000)
        val before = device.badge()
        device.tap("Notifications")
        assertTrue(device.waitFor("Monsoon safety"))
        // Each unread card carries an "Unread" label; their count must match the badge and be
        // above zero.
        val unread = device.screenTexts().count { it == "Unread" }
        assertEquals(before, unread)
        assertTrue(unread > 0)
        // Tapping an unread card marks it read on the server: its label goes and the badge drops by one.
        val title = device.screenTexts().let { t -> t[t.indexOf("Unread") + 1] }
        device.tap(title)
        // Allows time for the server to record the read.
        device.waitMs(1500)
        assertEquals(unread - 1, device.screenTexts().count { it == "Unread" })
        assertEquals(before - 1, device.badge())
        device.close()
    }
}
