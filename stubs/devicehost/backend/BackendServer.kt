// Stands in for the RiderOne backend, which can't be had here: the riderone_*.php scripts, the OTP
// sign-in service (its SMS sender prints each OTP on the console) and the app-update config. State
// is loaded from backend-data.json and lives in memory for the run.
package devicehost.backend

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.file.Files
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.Executors

object BackendServer {
    private var server: HttpServer? = null
    internal var backend: Backend? = null
        private set

    /** Every "SMS" sent in this run, as printed on the console. */
    val sentSms = mutableListOf<String>()

    /** Starts the server on 127.0.0.1 with fresh state from the data file (no-op if already up). */
    @Synchronized
    fun start(port: Int = 8765): HttpServer {
        server?.let { return it }
        val b = Backend(Backend.loadData())
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.executor = Executors.newSingleThreadExecutor { Thread(it, "backend-$port").apply { isDaemon = true } }
        s.createContext("/") { ex -> b.handle(ex) }
        // Started from a daemon thread, so its dispatcher thread is a daemon too and never keeps a JVM alive.
        Thread { s.start() }.apply { isDaemon = true; start(); join() }
        backend = b; server = s
        return s
    }

    /** True when something answers on 127.0.0.1:[port]. */
    fun isRunning(port: Int = 8765): Boolean =
        runCatching { Socket().use { it.connect(InetSocketAddress("127.0.0.1", port), 300) }; true }.getOrDefault(false)

    @Synchronized
    fun stop() {
        server?.stop(0); server = null; backend = null
    }
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: 8765
    BackendServer.start(port)
    println("RiderOne backend stand-in listening on http://127.0.0.1:$port/")
    Thread.currentThread().join()
}

internal class ApiError(val code: Int, message: String) : Exception(message)

internal val IST: ZoneId = ZoneId.of("Asia/Kolkata")
private val DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
internal fun now(): ZonedDateTime = ZonedDateTime.now(IST)
internal fun today(): LocalDate = LocalDate.now(IST)
internal fun stamp(t: ZonedDateTime = now()): String = t.format(DT)
internal fun money(v: Double) = Math.round(v * 100) / 100.0

/** One request: its JSON body (or the text parts of a multipart body) and, for multipart, the files. */
internal class Call(val ex: HttpExchange, val body: JsonObject, val files: Map<String, ByteArray>) {
    fun opt(k: String): String? = body.get(k)?.takeUnless { it.isJsonNull }?.asString
    fun str(k: String): String = opt(k)?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "Missing field: $k")
    fun num(k: String): Double? = body.get(k)?.takeUnless { it.isJsonNull }?.let { runCatching { it.asDouble }.getOrNull() }
    fun int(k: String): Int? = num(k)?.toInt()
    fun bool(k: String): Boolean = body.get(k)?.takeUnless { it.isJsonNull }?.let { it.asString.let { v -> v == "true" || v == "1" } } ?: false
    fun bearer(): String? = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
}

/** The server's state and the route table. */
internal class Backend(private val d: Data) {
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val rnd = java.security.SecureRandom()
    private val selfieDir: File = Files.createTempDirectory("riderone-selfies").toFile()
    private var seq = 1000

    private class Session(val id: Int, val token: String, val deviceId: String?)
    private class Otp(val code: String, val sentAt: ZonedDateTime, var tries: Int = 0)
    private class Qr(val riderId: String, val kind: String, val expires: ZonedDateTime, var used: Boolean = false)
    private class Track(val date: LocalDate, val lat: Double, val lon: Double, val ms: Long?)

    private val sessions = mutableMapOf<String, Session>()          // rider -> the one active session
    private val endedTokens = mutableMapOf<String, String>()        // token of an ended session -> rider
    private val otps = mutableMapOf<String, Otp>()                  // phone -> pending OTP
    private val phoneAuth = mutableMapOf<String, String>()          // OTP session token -> rider
    private val exits = mutableListOf<Map<String, Any?>>()
    private val attendance = mutableMapOf<Pair<String, LocalDate>, AttendanceDay>()
    private val tracks = mutableMapOf<String, MutableList<Track>>()
    private val visits = mutableListOf<Visit>()
    private val hideouts = mutableMapOf<String, Map<String, Any?>>()
    private val selfies = mutableMapOf<String, MutableSet<String>>() // rider -> stored selfie paths
    private val reads = mutableMapOf<String, MutableSet<Int>>()
    private val qrs = mutableMapOf<String, Qr>()
    private val transfers = mutableListOf<Transfer>()
    private val settlements = mutableListOf<Settlement>()
    private val gateway = mutableMapOf<String, GatewayOrder>()      // Cashfree orders, payment links, dynamic QRs

    fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trim('/')
        if (path.startsWith("apk/")) return sendApk(ex, path)
        val (code, out) = try {
            val raw = ex.requestBody.readBytes()
            val ct = ex.requestHeaders.getFirst("Content-Type").orEmpty()
            val (body, files) = if (ct.startsWith("multipart/")) multipart(ct, raw)
                else (runCatching { JsonParser.parseString(String(raw)).asJsonObject }.getOrNull() ?: JsonObject()) to emptyMap()
            val route = routes[path] ?: throw ApiError(404, "No such endpoint: $path")
            200 to synchronized(this) { route(Call(ex, body, files)) }
        } catch (e: ApiError) {
            e.code to mapOf("success" to false, "message" to e.message, "error" to e.message)
        } catch (e: Exception) {
            500 to mapOf("success" to false, "message" to "Server error: $e")
        }
        val bytes = gson.toJson(out).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** The release files that update entries point at: a placeholder package named after the file. */
    private fun sendApk(ex: HttpExchange, path: String) {
        val bytes = java.io.ByteArrayOutputStream().also { out ->
            java.util.zip.ZipOutputStream(out).use { it.putNextEntry(java.util.zip.ZipEntry("README")); it.write("Stand-in package $path".toByteArray()) }
        }.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/vnd.android.package-archive")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun multipart(ct: String, raw: ByteArray): Pair<JsonObject, Map<String, ByteArray>> {
        val boundary = "--" + ct.substringAfter("boundary=").substringBefore(';').trim('"')
        val fields = JsonObject(); val files = mutableMapOf<String, ByteArray>()
        String(raw, Charsets.ISO_8859_1).split(boundary).drop(1).filterNot { it.startsWith("--") }.forEach { part ->
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
            if ("filename=" in head) files[name] = content.toByteArray(Charsets.ISO_8859_1)
            else fields.addProperty(name, String(content.toByteArray(Charsets.ISO_8859_1)))
        }
        return fields to files
    }

    // ── helpers ──────────────────────────────────────────────────────────────────────────────
    private fun token(n: Int = 16) = ByteArray(n).also { rnd.nextBytes(it) }.joinToString("") { "%02x".format(it) }
    private fun digits(phone: String) = phone.filter { it.isDigit() }.takeLast(10)
    private fun riderByPhone(phone: String) = d.riders.firstOrNull { digits(it.phone) == digits(phone) && digits(phone).length == 10 }
    private fun riderById(id: String?) = d.riders.firstOrNull { it.employeeId == id }
    private fun product(id: Int) = d.products.first { it.productId == id }
    private fun customer(code: String?) = d.customers.firstOrNull { it.customerId == code }
    private fun customerOf(c: Call) = d.customers.firstOrNull { it.id == c.int("customer_row_id") }
        ?: customer(c.opt("customer_id")) ?: throw ApiError(200, "Customer not found.")
    private fun ok(vararg pairs: Pair<String, Any?>): Map<String, Any?> = linkedMapOf("success" to true, *pairs)
    private fun fail(message: String, vararg pairs: Pair<String, Any?>): Map<String, Any?> =
        linkedMapOf("success" to false, "message" to message, *pairs)
    private fun parseDate(s: String?): LocalDate? = runCatching { LocalDate.parse(s!!.trim().take(10)) }.getOrNull()

    /** Every session call: employee_id + token must be the rider's active session, or HTTP 401. */
    private fun auth(c: Call): Rider {
        val id = c.opt("employee_id"); val s = sessions[id]
        if (s == null || s.token != c.opt("token")) throw ApiError(401, "Session expired. Please log in again.")
        return riderById(id)!!
    }

    private fun startSession(r: Rider, deviceId: String?): Map<String, Any?> {
        sessions[r.employeeId]?.let { endedTokens[it.token] = r.employeeId }
        val s = Session(++seq, token(), deviceId)
        sessions[r.employeeId] = s
        return ok("message" to "Welcome, ${r.name}", "employee_id" to r.employeeId, "employee_name" to r.name,
            "token" to s.token, "session_id" to s.id)
    }

    // ── attendance ───────────────────────────────────────────────────────────────────────────
    private fun onLeave(r: Rider, date: LocalDate) = d.applications.any {
        it.employeeId == r.employeeId && it.type == "leave" && it.status == "Approved" &&
            date in (parseDate(it.fromDate) ?: LocalDate.MAX)..(parseDate(it.toDate) ?: LocalDate.MIN)
    }
    private fun weekOff(r: Rider, date: LocalDate) = r.weekOff.equals(date.dayOfWeek.name, true)

    /** km along today's stored track points (location pings and track batches). */
    private fun trackKm(r: Rider, date: LocalDate): Double {
        val pts = tracks[r.employeeId].orEmpty().filter { it.date == date }.sortedBy { it.ms ?: 0 }
        return money(pts.zipWithNext { a, b -> haversineKm(a.lat, a.lon, b.lat, b.lon) }.sum())
    }

    private fun haversineKm(la1: Double, lo1: Double, la2: Double, lo2: Double): Double {
        val dLa = Math.toRadians(la2 - la1); val dLo = Math.toRadians(lo2 - lo1)
        val a = Math.sin(dLa / 2).let { it * it } + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.sin(dLo / 2).let { it * it }
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
    }

    private fun attendanceCheck(c: Call): Any {
        val r = auth(c); val day = attendance[r.employeeId to today()]
        return ok("has_punch_in" to (day?.punchIn != null), "has_punch_out" to (day?.punchOut != null),
            "punch_in_time" to day?.punchIn, "punch_out_time" to day?.punchOut,
            "travel_km" to (day?.travelKm ?: trackKm(r, today())),
            "is_on_leave" to (onLeave(r, today()) || day?.status.equals("Leave", true)),
            "is_week_off" to (weekOff(r, today()) || day?.status.equals("Week Off", true)),
            "face_enrollment_required" to !r.faceEnrolled,
            "face_review_required" to (day?.faceReview ?: false), "face_review_note" to day?.faceNote,
            "message" to (day?.punchOut?.let { "Punched out for today." } ?: day?.let { "Punched in at ${it.punchIn}." } ?: "No punch-in yet today."))
    }

    private fun punchIn(c: Call): Any {
        val r = auth(c); val key = r.employeeId to today()
        attendance[key]?.let { return ok("already_punched_in" to true, "face_review_required" to it.faceReview, "message" to "Already punched in at ${it.punchIn}.") }
        if (c.int("is_mock_location_in") == 1) return fail("Mock location detected. Punch in refused.")
        val selfie = c.str("punch_in_selfie_path")
        if (selfie !in selfies[r.employeeId].orEmpty()) return fail("Selfie not found. Please upload it again.")
        // Without an enrolled face there is nothing to match against: the punch goes to admin review.
        val review = !r.faceEnrolled
        attendance[key] = AttendanceDay(stamp(), c.opt("status") ?: "Present", selfie, c.num("punch_in_latitude"),
            c.num("punch_in_longitude"), c.opt("punch_in_address"), review,
            if (review) "No enrolled face on file; awaiting admin review." else null)
        return ok("already_punched_in" to false, "face_status" to if (review) "review" else "matched",
            "face_reason" to if (review) "No enrolled face on file" else null, "face_review_required" to review,
            "message" to if (review) "Punch in recorded; sent for face review." else "Punched in.")
    }

    private fun punchOut(c: Call): Any {
        val r = auth(c); val day = attendance[r.employeeId to today()] ?: return fail("You have not punched in today.")
        if (day.punchOut != null) return fail("Already punched out at ${day.punchOut}.")
        day.punchOut = stamp(); day.punchOutSelfie = c.opt("punch_out_selfie_path")
        day.outLat = c.num("punch_out_latitude"); day.outLon = c.num("punch_out_longitude"); day.outAddress = c.opt("punch_out_address")
        day.travelKm = c.num("travel_km") ?: trackKm(r, today())
        return ok("message" to "Punched out at ${day.punchOut}.", "travel_km" to day.travelKm, "face_review_required" to day.faceReview)
    }

    private fun uploadSelfie(c: Call): Any {
        val r = auth(c); val bytes = c.files["selfie"] ?: return fail("No selfie file in the upload.")
        val purpose = c.opt("purpose") ?: "selfie"
        val f = File(selfieDir, "${r.employeeId}_${purpose}_${System.currentTimeMillis()}.jpg").apply { writeBytes(bytes) }
        selfies.getOrPut(r.employeeId) { mutableSetOf() } += f.path
        return ok("path" to f.path, "message" to "Selfie stored (${bytes.size} bytes).")
    }

    private fun addTrack(r: Rider, lat: Double?, lon: Double?, ms: Long?, mocked: Int?): Boolean {
        if (lat == null || lon == null || mocked == 1) return false
        val list = tracks.getOrPut(r.employeeId) { mutableListOf() }
        if (ms != null && list.any { it.ms == ms }) return false
        list += Track(today(), lat, lon, ms ?: System.currentTimeMillis()); return true
    }

    private fun sessionOf(c: Call, r: Rider) = c.int("session_id").takeIf { it == sessions[r.employeeId]?.id }
        ?: throw ApiError(401, "Session id does not match the active session.")

    private fun markVisit(c: Call): Any {
        val r = auth(c); val lat = c.num("latitude") ?: return fail("Location missing."); val lon = c.num("longitude")!!
        val last = visits.lastOrNull { it.riderId == r.employeeId }
        if (last != null) {
            val mins = java.time.Duration.between(last.at, now()).toMinutes()
            if (mins < 15 && haversineKm(last.lat, last.lon, lat, lon) < 0.1)
                return fail("Visit already marked here ${mins} min ago.", "duplicate_blocked" to true, "minutes_remaining" to (15 - mins).toInt())
        }
        val v = Visit((visits.size + 1).toLong(), r.employeeId, lat, lon, c.opt("location_text"), now())
        visits += v
        return ok("message" to "Visit marked.", "visit_id" to v.id, "timestamp_ist" to stamp(v.at), "duplicate_blocked" to false)
    }

    private fun monthlyAttendance(c: Call): Any {
        val r = auth(c)
        val month = runCatching { java.time.YearMonth.parse(c.str("month").take(7)) }.getOrNull() ?: return fail("Month must be yyyy-MM.")
        val items = (1..month.lengthOfMonth()).map { month.atDay(it) }.filter { !it.isAfter(today()) }.map { date ->
            val day = attendance[r.employeeId to date]
            val regularization = d.applications.firstOrNull { it.employeeId == r.employeeId && it.type == "regularization" && parseDate(it.fromDate) == date }
            val (status, remarks) = when {
                day != null && day.faceReview -> "Present" to "Punched in ${day.punchIn.takeLast(8)}; face review pending"
                day != null -> day.status to listOfNotNull("In ${day.punchIn.takeLast(8)}", day.punchOut?.let { "Out ${it.takeLast(8)}" }).joinToString(", ")
                onLeave(r, date) -> "Leave" to null
                weekOff(r, date) -> "Week Off" to null
                date == today() -> "Not Marked" to null
                else -> "Absent" to regularization?.let { "Regularization ${it.status.lowercase()}: ${it.reason}" }
            }
            mapOf("date" to date.toString(), "status" to status, "remarks" to remarks)
        }
        return ok("items" to items)
    }

    // ── HR ───────────────────────────────────────────────────────────────────────────────────
    private fun leaveUsed(r: Rider, type: String) = d.applications.filter {
        it.employeeId == r.employeeId && it.type == "leave" && it.leaveType == type && it.status != "Rejected"
    }.sumOf { (it.days ?: 0.0) - (it.deductionDays ?: 0.0) }

    private fun leaveBalance(c: Call): Any {
        val r = auth(c)
        return ok("items" to r.leaveBalances.map {
            val used = leaveUsed(r, it.leaveType)
            mapOf("leave_type" to it.leaveType, "allotted" to it.allotted, "used" to used, "balance" to (it.allotted - used).coerceAtLeast(0.0))
        })
    }

    private fun applyLeave(c: Call): Any {
        val r = auth(c); val type = c.str("leave_type")
        val allot = r.leaveBalances.firstOrNull { it.leaveType.equals(type, true) } ?: return fail("Unknown leave type: $type")
        val from = parseDate(c.opt("from_date")) ?: return fail("Invalid from date.")
        val to = parseDate(c.opt("to_date")) ?: return fail("Invalid to date.")
        if (to < from) return fail("To date is before from date.")
        val reason = c.opt("reason")?.trim().orEmpty().ifEmpty { return fail("Please give a reason.") }
        val clash = d.applications.firstOrNull {
            it.employeeId == r.employeeId && it.type == "leave" && it.status != "Rejected" &&
                parseDate(it.fromDate)!! <= to && parseDate(it.toDate)!! >= from
        }
        if (clash != null) return fail("You already applied for leave from ${clash.fromDate} to ${clash.toDate}.")
        val days = (java.time.temporal.ChronoUnit.DAYS.between(from, to) + 1).toDouble()
        val balance = (allot.allotted - leaveUsed(r, allot.leaveType)).coerceAtLeast(0.0)
        val deduct = (days - balance).coerceAtLeast(0.0)
        if (deduct > 0 && !c.bool("confirm_deduction"))
            return fail("Only ${balance.fmt()} day(s) of ${allot.leaveType} left. ${deduct.fmt()} day(s) will be deducted from your salary. Confirm to apply.",
                "requires_deduction_confirmation" to true)
        d.applications += Application(d.applications.size + 1, r.employeeId, "leave", allot.leaveType, from.toString(), to.toString(),
            days, reason, status = "Pending", createdAt = stamp(), deductionDays = deduct)
        return ok("message" to "Leave applied for ${days.fmt()} day(s)" + (if (deduct > 0) " (${deduct.fmt()} with salary deduction)" else "") + "; pending approval.",
            "requires_deduction_confirmation" to false)
    }

    private fun Double.fmt() = if (this % 1.0 == 0.0) toInt().toString() else toString()

    private fun regularization(c: Call): Any {
        val r = auth(c); val date = parseDate(c.opt("date")) ?: return fail("Invalid date.")
        if (date > today()) return fail("You cannot regularize a future date.")
        val reason = c.opt("reason")?.trim().orEmpty().ifEmpty { return fail("Please give a reason.") }
        if (d.applications.any { it.employeeId == r.employeeId && it.type == "regularization" && it.fromDate == date.toString() && it.status != "Rejected" })
            return fail("A regularization for $date is already submitted.")
        d.applications += Application(d.applications.size + 1, r.employeeId, "regularization", null, date.toString(), date.toString(),
            null, reason, status = "Pending", createdAt = stamp())
        return ok("message" to "Regularization for $date submitted.")
    }

    private fun reimbursement(c: Call): Any {
        val r = auth(c); val date = parseDate(c.opt("expense_date")) ?: return fail("Invalid expense date.")
        if (date > today()) return fail("Expense date cannot be in the future.")
        val amount = c.num("amount")?.takeIf { it > 0 } ?: return fail("Enter a valid amount.")
        val category = c.str("category").trim()
        d.applications += Application(d.applications.size + 1, r.employeeId, "reimbursement", null, date.toString(), null,
            null, c.opt("description")?.trim(), amount, category, "Pending", stamp())
        return ok("message" to "Reimbursement of ₹${"%.2f".format(amount)} for $category submitted.")
    }

    private fun applicationStatus(c: Call): Any {
        val r = auth(c)
        return ok("items" to d.applications.filter { it.employeeId == r.employeeId }.sortedByDescending { it.id }.map {
            mapOf("id" to it.id, "application_type" to it.type, "status" to it.status, "from_date" to it.fromDate,
                "to_date" to it.toDate, "amount" to it.amount,
                "reason" to listOfNotNull(it.leaveType ?: it.category, it.reason).joinToString(": "), "created_at" to it.createdAt)
        })
    }

    private fun announcements(c: Call): Any {
        val r = auth(c); val read = reads[r.employeeId].orEmpty()
        val items = d.announcements.sortedByDescending { it.createdAt }.map {
            mapOf("id" to it.id, "title" to it.title, "message" to it.message, "priority" to it.priority,
                "created_at" to it.createdAt, "is_read" to (it.id in read))
        }
        return ok("items" to items, "unread_count" to items.count { it["is_read"] == false })
    }

    private fun markRead(c: Call): Any {
        val r = auth(c); val id = c.int("announcement_id")
        if (d.announcements.none { it.id == id }) return fail("Announcement not found.")
        val read = reads.getOrPut(r.employeeId) { mutableSetOf() }.apply { add(id!!) }
        return ok("message" to "Marked as read.", "unread_count" to d.announcements.count { it.id !in read })
    }

    // ── orders and FOC stock ─────────────────────────────────────────────────────────────────
    private fun order(c: Call, r: Rider) = d.orders.firstOrNull { it.orderId == c.opt("order_id") && it.employeeId == r.employeeId }
        ?: throw ApiError(200, "Order ${c.opt("order_id")} is not assigned to you.")
    private fun OrderLine.total() = orderedQty + freeQty
    private fun OrderLine.st() = status ?: "Pending"
    private fun Order.isReturn() = orderId.startsWith("RT", true)

    private fun orderStatus(o: Order): String {
        val st = o.lines.map { it.st() }
        return when {
            st.all { it == "Cancelled" } -> "Cancelled"
            st.all { it == "Delivered" || it == "Cancelled" } -> "Completed"
            "Hold" in st -> "Hold"
            "Delivered" in st -> "Partially Completed"
            else -> "Pending"
        }
    }

    private fun orderSummary(o: Order): Map<String, Any?> {
        val sub = o.lines.sumOf { it.orderedQty * product(it.productId).rate }
        val tax = o.lines.sumOf { it.orderedQty * product(it.productId).rate * product(it.productId).gst / 100 }
        val grand = money(sub + tax)
        return mapOf("order_id" to o.orderId, "customer_name" to customer(o.customerId)?.customerName, "created_at" to o.createdAt,
            "created_by_name" to o.createdByName, "subtotal" to money(sub), "tax_total" to money(tax), "grand_total" to grand,
            "payable_amount" to Math.round(grand).toDouble(), "round_off" to money(Math.round(grand) - grand))
    }

    /** The rider's allocated FOC lines (not return pickups) for a product and batch, with stock left. */
    private fun stockLines(riderId: String, productId: Int, batch: String?) = d.focOrders
        .filter { it.employeeId == riderId && !it.isReturnPickup }
        .flatMap { it.lines }.filter { it.productId == productId && (batch == null || it.batchNo == batch) && it.quantity > it.deliveredQty }

    private fun pendingOrders(c: Call): Any {
        val r = auth(c)
        val items = d.orders.filter { it.employeeId == r.employeeId }.sortedByDescending { it.assignedAt }.take(c.int("limit") ?: 100).map { o ->
            val cu = customer(o.customerId); val s = orderSummary(o); val st = o.lines.map { it.st() }; val status = orderStatus(o)
            val warehouseQty = o.lines.filter { it.st() == "Pending" && !o.isReturn() }
                .sumOf { l -> (l.total() - stockLines(r.employeeId, l.productId, l.batchNo).sumOf { it.quantity - it.deliveredQty }).coerceAtLeast(0) }
            mapOf("id" to o.id, "order_id" to o.orderId, "delivery_partner_id" to r.employeeId, "delivery_partner_name" to r.name,
                "customer_id" to o.customerId, "customer_name" to cu?.customerName, "customer_mobile" to cu?.mobile,
                "customer_address" to cu?.address, "customer_city" to cu?.city, "customer_pincode" to cu?.pincode,
                "customer_type" to cu?.type, "order_created_at" to o.createdAt, "order_created_by_id" to o.createdById,
                "order_created_by_name" to o.createdByName, "order_value" to s["payable_amount"], "line_item_count" to o.lines.size,
                "total_required_qty" to o.lines.sumOf { it.total() }, "payable_amount" to s["payable_amount"], "grand_total" to s["grand_total"],
                "assigned_by" to o.assignedBy, "assigned_at" to o.assignedAt, "warehouse_qty_to_deliver" to warehouseQty,
                "delivery_status" to status, "order_status" to status,
                "order_status_badge_class" to when (status) { "Completed" -> "success"; "Hold" -> "warning"; "Cancelled" -> "danger"; "Partially Completed" -> "info"; else -> "secondary" },
                "cnt_pending" to st.count { it == "Pending" }, "cnt_hold" to st.count { it == "Hold" }, "cnt_delivered" to st.count { it == "Delivered" },
                "cnt_cancelled" to st.count { it == "Cancelled" }, "cnt_total" to st.size,
                "hold_reason" to o.holdReason.takeIf { "Hold" in st }, "hold_reason_change_count" to (o.holdReasonChangeCount ?: 0),
                "delivery_notes" to o.deliveryNotes, "delivered_at" to o.deliveredAt, "updated_at" to (o.updatedAt ?: o.assignedAt),
                "customer_geolocation" to cu?.geolocation)
        }
        return ok("items" to items)
    }

    private fun packingFields(p: Product) = arrayOf("packing" to p.packing, "category" to p.category,
        "strips_per_box" to (Regex("(\\d+)\\s*[xX]").find(p.packing)?.groupValues?.get(1)?.toInt()?.takeIf { it >= 2 } ?: 0))
    private fun unitOf(p: Product) = p.category.lowercase().let {
        when { "syrup" in it -> "Bottle"; "gel" in it || "cream" in it -> "Tube"; "sachet" in it -> "Sachet"; else -> "Strip" }
    }

    /** Financial year (April to March) of today, e.g. "2025-26". */
    private fun financialYear() = today().let { t -> (if (t.monthValue >= 4) t.year else t.year - 1).let { "$it-${(it + 1) % 100}" } }

    private fun orderDetails(c: Call): Any {
        val r = auth(c); val o = order(c, r)
        return ok("order_summary" to orderSummary(o), "items" to o.lines.map { l ->
            val p = product(l.productId)
            linkedMapOf("id" to l.id, "product_id" to p.productId, "product_name" to p.name, "batch_no" to l.batchNo,
                "ordered_qty" to l.orderedQty, "free_qty" to l.freeQty, "total_required_qty" to l.total(),
                "employee_allocated_deducted" to (l.employeeAllocatedDeducted ?: 0), "warehouse_stock_deducted" to 0,
                "delivered_from" to l.deliveredFrom, "item_delivery_status" to l.st(), "remarks" to l.remarks, *packingFields(p))
        })
    }

    private fun updateItemStatus(c: Call): Any {
        val r = auth(c); val o = order(c, r); val name = c.str("product_name"); val batch = c.opt("batch_no")?.takeIf { it.isNotBlank() }
        val line = o.lines.firstOrNull { product(it.productId).name.equals(name, true) && (batch == null || it.batchNo == batch) }
            ?: return fail("$name is not on order ${o.orderId}.")
        val p = product(line.productId)
        if (line.st() == "Delivered") return fail("$name is already ${if (o.isReturn()) "picked up" else "delivered"}.")
        val result = linkedMapOf<String, Any?>("success" to true, "order_id" to o.orderId, "product_name" to p.name, "batch_no" to line.batchNo)
        when (c.str("new_status").lowercase()) {
            "hold" -> {
                val reason = c.opt("hold_reason")?.trim().orEmpty().ifEmpty { return fail("A hold reason is required.") }
                if (o.holdReason != null && o.holdReason != reason) o.holdReasonChangeCount = (o.holdReasonChangeCount ?: 0) + 1
                o.holdReason = reason; line.status = "Hold"; line.remarks = reason
                result["message"] = "Marked as hold."
            }
            "delivered", "picked up" -> if (o.isReturn()) {
                // A return pickup goes into the rider's return holding FOC order for this RT order.
                val holdingId = "RTFOC-${o.orderId}"
                val holding = d.focOrders.firstOrNull { it.focOrderId == holdingId } ?: FocOrder(holdingId, r.employeeId,
                    "Return pickup ${o.orderId} - ${customer(o.customerId)?.customerName}", financialYear(), null, "Returns Desk", stamp(),
                    isReturnPickup = true, sourceRtOrder = o.orderId, status = "Picked Up").also { d.focOrders += it }
                holding.lines += FocLine(7000 + seq++, line.productId, line.batchNo, line.total(), 0, "Picked up from ${customer(o.customerId)?.customerName}")
                line.status = "Delivered"; line.deliveredFrom = "Customer Return"
                result += mapOf("message" to "Marked as picked up.", "rt_foc_holding_order_id" to holdingId, "rt_foc_holding_qty" to holding.lines.sumOf { it.quantity })
            } else {
                val stock = stockLines(r.employeeId, line.productId, line.batchNo)
                val available = stock.sumOf { it.quantity - it.deliveredQty }
                if (available < line.total())
                    return fail("Live FOC stock check failed for ${p.name} (Batch: ${line.batchNo ?: "N/A"}). Required: ${line.total()}, Available: $available. Cannot mark delivered.")
                var need = line.total()
                for (s in stock) { val take = minOf(need, s.quantity - s.deliveredQty); s.deliveredQty += take; need -= take }
                line.status = "Delivered"; line.deliveredFrom = "Employee Stock"; line.employeeAllocatedDeducted = line.total()
                result["message"] = "Marked as delivered."
            }
            else -> return fail("Unsupported status: ${c.opt("new_status")}")
        }
        o.updatedAt = stamp()
        if (o.lines.all { it.st() == "Delivered" || it.st() == "Cancelled" }) o.deliveredAt = o.updatedAt
        result["status"] = line.st()
        return result
    }

    private fun focStatus(f: FocOrder) = when {
        f.isReturnPickup -> f.status ?: "Picked Up"
        f.lines.all { it.deliveredQty >= it.quantity } -> "Completed"
        f.receivedAt != null -> "Received"
        else -> "Pending"
    }

    private fun focSummary(f: FocOrder): Map<String, Any?> = linkedMapOf("foc_order_id" to f.focOrderId, "order_title" to f.orderTitle,
        "financial_year" to f.financialYear, "status" to focStatus(f), "total_items" to f.lines.size,
        "total_qty" to f.lines.sumOf { it.quantity }, "total_delivered_qty" to f.lines.sumOf { it.deliveredQty },
        "total_remaining_qty" to f.lines.sumOf { it.quantity - it.deliveredQty },
        "approx_total_value" to money(f.lines.sumOf { it.quantity * product(it.productId).rate }), "notes" to f.notes,
        "created_by_name" to f.createdByName, "created_at" to f.createdAt, "is_return_pickup" to f.isReturnPickup)

    private fun focOrder(c: Call, r: Rider) = d.focOrders.firstOrNull { it.focOrderId == c.opt("foc_order_id") && it.employeeId == r.employeeId }
        ?: throw ApiError(200, "FOC order ${c.opt("foc_order_id")} is not yours.")

    private fun focList(c: Call): Any {
        val r = auth(c); val filter = c.opt("status")?.trim().orEmpty()
        return ok("items" to d.focOrders.filter { it.employeeId == r.employeeId }.map { focSummary(it) }
            .filter { filter.isEmpty() || filter.equals("All", true) || filter.equals(it["status"] as String, true) || (filter.equals("Return Pickup", true) && it["is_return_pickup"] == true) }
            .sortedByDescending { it["created_at"] as String })
    }

    private fun focDetail(c: Call): Any {
        val r = auth(c); val f = focOrder(c, r)
        return ok("header" to focSummary(f), "items" to f.lines.map { l ->
            val p = product(l.productId); val unit = unitOf(p)
            linkedMapOf("id" to l.id, "material_name" to p.name, "material_category" to p.category, "batch_no" to l.batchNo,
                "quantity" to l.quantity, "delivered_qty" to l.deliveredQty, "remaining_qty" to l.quantity - l.deliveredQty,
                "unit_label" to unit, "approx_unit_price" to p.rate, "approx_total_price" to money(p.rate * l.quantity),
                "status" to if (l.deliveredQty >= l.quantity) "Delivered" else focStatus(f), "notes" to l.notes,
                "product_id" to p.productId, "base_unit" to unit, *packingFields(p))
        })
    }

    private fun focReceived(c: Call): Any {
        val r = auth(c); val f = focOrder(c, r)
        if (f.isReturnPickup) return fail("A return pickup is handed over, not received.")
        if (f.receivedAt != null) return fail("Order already received on ${f.receivedAt}.")
        f.receivedAt = stamp(); f.receivedByName = c.opt("received_by_name")?.takeIf { it.isNotBlank() } ?: r.name
        return ok("message" to "Order marked as Received.")
    }

    /** The rider who showed the QR [token] of [kind]; a failure answers success=false with its message. */
    private fun qrOwner(token: String, kind: String, r: Rider): Rider {
        val q = qrs[token]?.takeIf { it.kind == kind && !it.used && it.expires.isAfter(now()) }
            ?: throw ApiError(200, "This QR code is invalid or has expired. Ask for a new one.")
        if (q.riderId == r.employeeId) throw ApiError(200, "You cannot transfer to yourself.")
        return riderById(q.riderId)!!
    }

    private fun newQr(r: Rider, kind: String): String {
        qrs.values.filter { it.riderId == r.employeeId && it.kind == kind }.forEach { it.used = true }
        return "RO-${kind.uppercase()}-${token(12)}".also { qrs[it] = Qr(r.employeeId, kind, now().plusMinutes(10)) }
    }

    private fun transferReturnPickup(c: Call): Any {
        val r = auth(c); val f = focOrder(c, r)
        if (!f.isReturnPickup || focStatus(f) != "Picked Up") return fail("${f.focOrderId} is not a return pickup you hold.")
        val to = qrOwner(c.str("scanned_token"), "return", r)
        f.employeeId = to.employeeId
        f.notes = listOfNotNull(f.notes, "Transferred from ${r.name} on ${stamp()}").joinToString("; ")
        return ok("message" to "${f.focOrderId} transferred to ${to.name}.", "recipient_name" to to.name, "total_qty" to f.lines.sumOf { it.quantity })
    }

    private fun bulkHandover(c: Call): Any {
        val r = auth(c); val scanned = c.str("scanned_token").trim()
        val held = d.focOrders.filter { it.employeeId == r.employeeId && it.isReturnPickup && focStatus(it) == "Picked Up" }
        val wh = d.warehouses.firstOrNull { it.token == scanned }
        val to = if (wh == null) qrOwner(scanned, "return", r) else null
        if (held.isEmpty()) return fail("You hold no return pickups to hand over.")
        held.forEach { if (wh != null) { it.status = "Handed Over"; it.notes = "Handed over to ${wh.name} on ${stamp()}" } else it.employeeId = to!!.employeeId }
        return ok("message" to "${held.size} return pickup order(s) handed over to ${wh?.name ?: to!!.name}.",
            "transfer_type" to if (wh != null) "warehouse" else "rider", "orders_handled" to held.size,
            "total_qty" to held.sumOf { f -> f.lines.sumOf { it.quantity } }, "recipient_id" to to?.employeeId,
            "recipient_name" to to?.name, "warehouse_id" to wh?.id, "warehouse_name" to wh?.name)
    }

    // ── cash wallet, transfers, settlements, customer payments ───────────────────────────────
    private fun gross(riderId: String): Double = money(
        d.payments.filter { it.employeeId == riderId && it.paymentMode.equals("cash", true) }.sumOf { it.amount } +
            transfers.filter { it.to == riderId }.sumOf { it.amount } - transfers.filter { it.from == riderId }.sumOf { it.amount } -
            settlements.filter { it.riderId == riderId && it.status == "paid" }.sumOf { it.amount })
    private fun pendingSettlement(riderId: String) = settlements.lastOrNull { it.riderId == riderId && it.status == "created" }
    private fun available(riderId: String) = money(gross(riderId) - (pendingSettlement(riderId)?.amount ?: 0.0))

    private fun walletSummary(c: Call): Any {
        val r = auth(c)
        val last = (d.payments.filter { it.employeeId == r.employeeId && it.paymentMode.equals("cash", true) }.map { it.at } +
            transfers.filter { it.from == r.employeeId || it.to == r.employeeId }.map { it.at } +
            settlements.filter { it.riderId == r.employeeId && it.status == "paid" }.map { it.createdAt }).maxOrNull()
        return ok("cash_wallet_gross_balance" to gross(r.employeeId), "cash_wallet_balance" to available(r.employeeId),
            "employee_name" to r.name, "wallet_updated_at" to last)
    }

    private fun transferCash(c: Call): Any {
        val r = auth(c); val qr = c.str("receiver_transfer_token").trim(); val to = qrOwner(qr, "cash", r)
        val amount = available(r.employeeId)
        if (amount <= 0) return fail("Your cash wallet is empty; nothing to transfer.")
        qrs[qr]!!.used = true // one transfer per cash QR
        transfers += Transfer("CT${++seq}", r.employeeId, to.employeeId, amount, stamp(), c.opt("device_info"))
        return ok("message" to "₹${"%.2f".format(amount)} transferred to ${to.name}.", "amount" to amount, "receiver_name" to to.name)
    }

    private fun history(c: Call): Any {
        val r = auth(c); val me = r.employeeId
        val moves = transfers.filter { it.from == me || it.to == me }.map { t ->
            val from = riderById(t.from)!!; val to = riderById(t.to)!!; val received = t.to == me
            linkedMapOf("transfer_id" to t.id, "type" to "transfer", "status" to "completed", "amount" to t.amount,
                "transfer_datetime_ist" to t.at, "from_employee_id" to from.employeeId, "to_employee_id" to to.employeeId,
                "from_employee_name" to from.name, "to_employee_name" to to.name,
                "receive_amount" to t.amount.takeIf { received }, "receive_date" to t.at.takeIf { received }, "receive_from" to from.name.takeIf { received },
                "transfer_amount" to t.amount.takeIf { !received }, "transfer_date" to t.at.takeIf { !received }, "transfer_to" to to.name.takeIf { !received })
        } + d.payments.filter { it.employeeId == me }.map { p ->
            val cu = d.customers.firstOrNull { it.id == p.customerRowId }
            linkedMapOf("transfer_id" to "PAY${p.id}", "type" to "collection", "status" to "completed", "amount" to p.amount,
                "transfer_datetime_ist" to p.at, "from_employee_id" to cu?.customerId, "to_employee_id" to me,
                "from_employee_name" to cu?.customerName, "to_employee_name" to r.name,
                "customer_id" to cu?.customerId, "customer_name" to cu?.customerName)
        } + settlements.filter { it.riderId == me && it.status == "paid" }.map { s ->
            linkedMapOf("transfer_id" to s.id, "type" to "settlement", "status" to s.status, "amount" to s.amount,
                "transfer_datetime_ist" to s.createdAt, "from_employee_id" to me, "from_employee_name" to r.name,
                "to_employee_name" to d.company.upiPayeeName, "transfer_amount" to s.amount, "transfer_date" to s.createdAt, "transfer_to" to d.company.upiPayeeName)
        }
        return ok("items" to moves.sortedByDescending { it["transfer_datetime_ist"] as String }.take(c.int("limit") ?: 50))
    }

    private fun upiUri(amount: Double, ref: String, note: String) = "upi://pay?pa=${d.company.upiVpa}&pn=${d.company.upiPayeeName.replace(" ", "%20")}" +
        "&am=${"%.2f".format(amount)}&cu=INR&tr=$ref&tn=${note.replace(" ", "%20")}"

    private fun createSettlement(c: Call): Any {
        val r = auth(c)
        pendingSettlement(r.employeeId)?.let { expire(it) }
        pendingSettlement(r.employeeId)?.let { return ok("message" to "A settlement is already waiting for payment.", "settlement_id" to it.id,
            "status" to it.status, "amount" to it.amount, "payment_link" to it.link) }
        val amount = gross(r.employeeId)
        if (amount <= 0) return fail("Your cash wallet has nothing to settle.")
        val id = "UPS${++seq}"
        val s = Settlement(id, r.employeeId, amount, "created", stamp(), now().plusMinutes(15), upiUri(amount, id, "Wallet settlement ${r.employeeId}"))
        settlements += s
        return ok("message" to "Pay ₹${"%.2f".format(amount)} to ${d.company.upiVpa}.", "settlement_id" to id, "status" to s.status,
            "amount" to amount, "payment_link" to s.link)
    }

    private fun expire(s: Settlement) { if (s.status == "created" && now().isAfter(s.expires)) s.status = "expired" }

    private fun settlementStatus(c: Call): Any {
        val r = auth(c); val sid = c.opt("settlement_id")?.takeIf { it.isNotBlank() }
        val s = settlements.lastOrNull { it.riderId == r.employeeId && (sid == null || it.id == sid) }
            ?: return if (sid == null) ok("message" to "No settlement yet.", "wallet_balance" to gross(r.employeeId), "available_wallet_balance" to available(r.employeeId))
                else fail("Settlement $sid not found.")
        expire(s)
        return ok("settlement_id" to s.id, "status" to s.status, "wallet_balance" to gross(r.employeeId),
            "available_wallet_balance" to available(r.employeeId), "message" to "Settlement ${s.id} is ${s.status}.")
    }

    private fun newGatewayOrder(c: Call, r: Rider, kind: String, prefix: String, amountKey: String, minutes: Long): GatewayOrder {
        val cu = customerOf(c); val amount = c.num(amountKey)?.takeIf { it > 0 } ?: throw ApiError(200, "Enter a valid amount.")
        // None of the routes sets a gateway order to PAID; its status only moves from ACTIVE to
        // EXPIRED in gatewayOf. At Cashfree an order becomes PAID once the customer pays. Through
        // the routes alone, submitPayment therefore answers "Payment not completed" for any online
        // mode.
        return GatewayOrder("$prefix${++seq}", kind, r.employeeId, cu.id, amount, "ACTIVE", now().plusMinutes(minutes)).also { gateway[it.id] = it }
    }

    private fun gatewayOf(c: Call, r: Rider, key: String): GatewayOrder {
        val g = gateway[c.opt(key)]?.takeIf { it.riderId == r.employeeId } ?: throw ApiError(200, "Payment ${c.opt(key)} not found.")
        if (g.status == "ACTIVE" && now().isAfter(g.expires)) g.status = "EXPIRED"
        return g
    }

    private fun submitPayment(c: Call): Any {
        val r = auth(c); val cu = customerOf(c)
        val amount = c.num("payment_amount")?.takeIf { it > 0 } ?: return fail("Enter a valid amount.")
        val mode = c.str("payment_mode").lowercase()
        val cfId = c.opt("cashfree_order_id")?.takeIf { it.isNotBlank() }
        if (mode != "cash") {
            // An online payment is recorded only once the gateway reports that order as paid.
            val g = if (cfId == null) return fail("Online payment reference missing.") else gatewayOf(c, r, "cashfree_order_id")
            if (g.status != "PAID") return fail("Payment not completed (Cashfree status: ${g.status}).")
            if (d.payments.any { it.reference == g.id }) return fail("This online payment is already recorded.")
        }
        val p = Payment(d.payments.size + 1, r.employeeId, cu.id, mode, amount, stamp(), cfId ?: "RCPT${++seq}", c.opt("cash_amount_option"))
        d.payments += p
        cu.creditBalance = money(cu.creditBalance - amount)
        return ok("message" to "Payment of ₹${"%.2f".format(amount)} from ${cu.customerName} recorded.", "transaction_id" to "TXN${p.id}",
            "reference_id" to p.reference, "updated_credit_balance" to cu.creditBalance, "payment_datetime_ist" to p.at,
            "collector_wallet_balance" to gross(r.employeeId))
    }

    // ── sign-in ──────────────────────────────────────────────────────────────────────────────
    private fun otpFail(message: String) = fail(message, "error" to message)

    private fun sendOtp(c: Call): Any {
        val phone = c.str("phone_number"); val r = riderByPhone(phone) ?: return otpFail("This phone number is not registered.")
        otps[r.phone]?.let { val wait = 30 - java.time.Duration.between(it.sentAt, now()).seconds
            if (wait > 0) return otpFail("Please wait $wait s before requesting another OTP.") }
        val code = "%06d".format(rnd.nextInt(1_000_000))
        otps[r.phone] = Otp(code, now())
        val sms = "[sms] OTP for ${r.phone} is $code"
        println(sms); BackendServer.sentSms += sms
        return ok("message" to "OTP sent to ${r.phone}.")
    }

    private fun verifyOtp(c: Call): Any {
        val r = riderByPhone(c.str("phone_number")) ?: return otpFail("This phone number is not registered.")
        val otp = otps[r.phone]?.takeIf { java.time.Duration.between(it.sentAt, now()).toMinutes() < 5 }
            ?: return otpFail("The OTP has expired. Request a new one.")
        if (++otp.tries > 5) { otps.remove(r.phone); return otpFail("Too many wrong attempts. Request a new OTP.") }
        if (otp.code != c.str("otp").trim()) return otpFail("Invalid OTP.")
        otps.remove(r.phone)
        val t = token(); phoneAuth[t] = r.employeeId
        return ok("message" to "Phone verified.", "session_token" to t, "token" to t)
    }

    private val routes: Map<String, (Call) -> Any> = mapOf(
        "auth/phone/send-otp" to ::sendOtp,
        "auth/phone/verify-otp" to ::verifyOtp,
        "auth/me" to { c: Call -> startSession(riderById(phoneAuth[c.bearer()]) ?: throw ApiError(401, "Not signed in."), null) },
        "auth/report-exit" to { c: Call -> exits += mapOf("exit_id" to c.opt("exit_id"), "reason" to c.opt("reason"), "at" to stamp()); ok("message" to "Exit reason recorded.") },
        "riderone_app_login.php" to { c: Call ->
            val r = riderByPhone(c.str("mobile"))?.takeIf { it.accessCode == c.opt("access_code")?.trim() }
            val active = r?.let { sessions[it.employeeId] }
            when {
                r == null -> fail("Invalid mobile number or access code.", "code" to "INVALID_CREDENTIALS")
                active != null && active.deviceId != c.opt("device_id") && !c.bool("force_login") ->
                    fail("You are signed in on another device.", "code" to "ACTIVE_SESSION_ON_OTHER_DEVICE")
                else -> startSession(r, c.opt("device_id"))
            }
        },
        "riderone_app_logout.php" to { c: Call -> val r = auth(c); endedTokens[c.str("token")] = r.employeeId; sessions.remove(r.employeeId); ok("message" to "Logged out.") },
        "riderone_session_heartbeat.php" to { c: Call ->
            val id = c.opt("employee_id"); val t = c.opt("token")
            when {
                t != null && sessions[id]?.token == t -> ok("active" to true)
                t != null && endedTokens[t] == id -> ok("active" to false, "message" to "Your session has ended.")
                else -> throw ApiError(401, "Unknown session.")
            }
        },
        "riderone_app_attendance_check.php" to ::attendanceCheck,
        "riderone_app_attendance_punch_in.php" to ::punchIn,
        "riderone_app_attendance_punch_out.php" to ::punchOut,
        "riderone_app_upload_selfie.php" to ::uploadSelfie,
        "riderone_app_location.php" to { c: Call -> val r = auth(c); sessionOf(c, r)
            val stored = addTrack(r, c.num("latitude"), c.num("longitude"), null, c.int("is_mocked"))
            ok("message" to if (stored) "Location recorded." else "Mocked location ignored.") },
        "riderone_app_travel_track_batch.php" to { c: Call -> val r = auth(c); sessionOf(c, r)
            val pts = c.body.getAsJsonArray("points")?.map { it.asJsonObject }.orEmpty()
            val inserted = pts.count { p -> addTrack(r, p.get("latitude")?.asDouble, p.get("longitude")?.asDouble,
                p.get("client_event_ms")?.takeUnless { it.isJsonNull }?.asLong, p.get("is_mocked")?.asInt) }
            ok("inserted" to inserted, "skipped" to pts.size - inserted) },
        "riderone_app_duty_hideout_report.php" to { c: Call -> val r = auth(c); val id = c.str("incident_id")
            val dup = hideouts.containsKey(id); hideouts[id] = c.body.entrySet().associate { it.key to it.value.toString() } + ("rider" to r.employeeId)
            ok("message" to if (dup) "Incident $id updated." else "Incident $id recorded.") },
        "riderone_app_mark_visit.php" to ::markVisit,
        "riderone_app_pending_orders.php" to ::pendingOrders,
        "riderone_app_pending_order_details.php" to ::orderDetails,
        "riderone_app_order_item_status_update.php" to ::updateItemStatus,
        "riderone_app_submit_payment.php" to ::submitPayment,
        "riderone_app_create_company_upi_settlement.php" to ::createSettlement,
        "riderone_upi_settle.php" to ::createSettlement,
        "riderone_app_company_upi_settlement_status.php" to ::settlementStatus,
        "riderone_upi_settle_status.php" to ::settlementStatus,
        "riderone_app_cash_wallet_summary.php" to ::walletSummary,
        "riderone_app_generate_cash_transfer_qr.php" to { c: Call -> ok("message" to "Show this QR to the sender.", "transfer_token" to newQr(auth(c), "cash")) },
        "riderone_app_generate_return_transfer_qr.php" to { c: Call -> ok("message" to "Show this QR to the rider handing over.", "qr_token" to newQr(auth(c), "return")) },
        "riderone_app_transfer_cash_by_qr.php" to ::transferCash,
        "riderone_app_transfer_return_pickup.php" to ::transferReturnPickup,
        "riderone_app_cash_transfer_history.php" to ::history,
        "riderone_app_cashfree_create_order.php" to { c: Call -> val g = newGatewayOrder(c, auth(c), "order", "CFORD", "amount", 30)
            // The payment_session_id is a random local token, not one issued by Cashfree's
            // servers, which a real Cashfree checkout needs.
            ok("message" to "Order created.", "order_id" to g.id, "payment_session_id" to "session_${token(20)}", "environment" to d.company.cashfreeEnvironment) },
        "riderone_app_cashfree_create_payment_link.php" to { c: Call -> val r = auth(c)
            val phone = c.opt("customer_phone")?.takeIf { it.isNotBlank() } ?: customerOf(c).mobile
            val g = newGatewayOrder(c, r, "link", "LNK", "amount", 30)
            // Nothing is actually sent to the phone named in the reply. The link_url is the
            // configured base plus the local id, not a link Cashfree created.
            ok("message" to "Payment link sent to $phone.", "link_id" to g.id, "link_url" to d.company.cashfreeLinkBase + g.id) },
        "riderone_app_start_link_watcher.php" to { c: Call -> val g = gatewayOf(c, auth(c), "link_id"); g.watched = true
            ok("message" to "Watching ${g.id} (${g.status}).") },
        "riderone_app_check_link_payment_status.php" to { c: Call -> val g = gatewayOf(c, auth(c), "link_id")
            ok("status" to g.status, "order_id" to g.id, "message" to "Payment ${g.id} is ${g.status.lowercase()}.") },
        "riderone_app_create_dynamic_payment_qr.php" to { c: Call -> val r = auth(c)
            val secs = (c.int("timeout_seconds") ?: 60).toLong() * ((c.int("max_retries") ?: 0) + 1)
            val g = newGatewayOrder(c, r, "qr", "DQR", "payment_amount", 0).apply { expires = now().plusSeconds(secs) }
            ok("message" to "Ask the customer to scan and pay.", "qr_string" to upiUri(g.amount, g.id, "Payment ${customerOf(c).customerId}"), "order_id" to g.id) },
        "riderone_app_search_customers.php" to { c: Call -> auth(c); val q = c.opt("query")?.trim().orEmpty().lowercase()
            ok("items" to d.customers.filter { q.isEmpty() || q in it.customerName.lowercase() || q in it.customerId.lowercase() || q in it.mobile }
                .take(c.int("limit") ?: 10).map { mapOf("id" to it.id, "customer_id" to it.customerId, "customer_name" to it.customerName, "mobile" to it.mobile) }) },
        "riderone_app_bulk_return_handover.php" to ::bulkHandover,
        "riderone_app_attendance_monthly.php" to ::monthlyAttendance,
        "riderone_app_leave_balance.php" to ::leaveBalance,
        "riderone_app_leave_apply.php" to ::applyLeave,
        "riderone_app_application_status.php" to ::applicationStatus,
        "riderone_app_regularization_submit.php" to ::regularization,
        "riderone_app_reimbursement_submit.php" to ::reimbursement,
        "riderone_app_employee_profile.php" to { c: Call -> val r = auth(c)
            ok("photo_path" to r.photoPath, "mobile_no" to r.phone, "date_of_birth" to r.dateOfBirth, "zone" to r.zone,
                "department" to r.department, "position" to r.position) },
        "riderone_app_announcements.php" to ::announcements,
        "riderone_app_announcement_mark_read.php" to ::markRead,
        "riderone_app_foc_order_list.php" to ::focList,
        "riderone_app_foc_order_detail.php" to ::focDetail,
        "riderone_app_foc_mark_received.php" to ::focReceived,
        // Asked before sign-in, so no session: the latest release of the app named by app_key.
        "riderone_app_update_config.php" to { c: Call ->
            if (c.opt("app_key") != "riderone") fail("Unknown app: ${c.opt("app_key")}")
            else d.appUpdate.deepCopy().apply { addProperty("success", true) }
        },
    )

    companion object {
        private val dataGson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
        fun loadData(): Data = dataGson.fromJson(
            Backend::class.java.getResource("/devicehost/backend/backend-data.json")!!.readText(), Data::class.java)
    }
}
