// Part of the rider-backend stand-in (see BackendServer.kt): the records of backend-data.json
// (read with snake_case keys) and the records the server adds while it runs.
package devicehost.backend

import com.google.gson.JsonObject
import java.time.ZonedDateTime

internal class Data(
    val company: Company, val appUpdate: JsonObject, val warehouses: List<Warehouse>, val products: List<Product>, val customers: List<Customer>,
    val riders: List<Rider>, val orders: List<Order>, val focOrders: MutableList<FocOrder>, val announcements: List<Announcement>,
    val payments: MutableList<Payment>, val applications: MutableList<Application>)

internal class Company(val name: String, val upiVpa: String, val upiPayeeName: String, val cashfreeEnvironment: String, val cashfreeLinkBase: String)
internal class Warehouse(val id: String, val name: String, val token: String)
internal class Product(val productId: Int, val name: String, val packing: String, val category: String, val rate: Double, val gst: Double)
internal class LeaveAllot(val leaveType: String, val allotted: Double)

internal class Rider(
    val employeeId: String, val name: String, val phone: String, val accessCode: String, val zone: String, val department: String,
    val position: String, val dateOfBirth: String, val photoPath: String?, val weekOff: String?, val faceEnrolled: Boolean,
    val leaveBalances: List<LeaveAllot>)

internal class Customer(
    val id: Int, val customerId: String, val customerName: String, val mobile: String, val address: String, val city: String, val pincode: String,
    val type: String, var creditBalance: Double, val geolocation: String?)

internal class Order(
    val id: Int, val orderId: String, val employeeId: String, val customerId: String, val createdAt: String, val createdById: String?,
    val createdByName: String?, val assignedBy: String?, val assignedAt: String, val deliveryNotes: String?, val lines: List<OrderLine>,
    var holdReason: String?, var holdReasonChangeCount: Int?, var deliveredAt: String?, var updatedAt: String?)

internal class OrderLine(
    val id: Long, val productId: Int, val batchNo: String?, val orderedQty: Int, val freeQty: Int, var status: String?, var remarks: String?,
    var deliveredFrom: String?, var employeeAllocatedDeducted: Int?)

internal class FocOrder(
    val focOrderId: String, var employeeId: String, val orderTitle: String, val financialYear: String, var notes: String?, val createdByName: String,
    val createdAt: String, var receivedAt: String? = null, var receivedByName: String? = null, val isReturnPickup: Boolean = false,
    val sourceRtOrder: String? = null, var status: String? = null, val lines: MutableList<FocLine> = mutableListOf())

internal class FocLine(val id: Int, val productId: Int, val batchNo: String?, val quantity: Int, var deliveredQty: Int, val notes: String?)
internal class Announcement(val id: Int, val title: String, val message: String, val priority: String, val createdAt: String)

internal class Payment(
    val id: Int, val employeeId: String, val customerRowId: Int, val paymentMode: String, val amount: Double, val at: String, val reference: String?,
    val cashAmountOption: String?)

internal class Application(
    val id: Int, val employeeId: String, val type: String, val leaveType: String?, val fromDate: String?, val toDate: String?, val days: Double?,
    val reason: String?, val amount: Double? = null, val category: String? = null, var status: String, val createdAt: String,
    val deductionDays: Double? = null)

internal class AttendanceDay(
    val punchIn: String, val status: String, val selfie: String, val lat: Double?, val lon: Double?, val address: String?, val faceReview: Boolean,
    val faceNote: String?, var punchOut: String? = null, var punchOutSelfie: String? = null, var outLat: Double? = null, var outLon: Double? = null,
    var outAddress: String? = null, var travelKm: Double? = null)

internal class Visit(val id: Long, val riderId: String, val lat: Double, val lon: Double, val text: String?, val at: ZonedDateTime)
internal class Transfer(val id: String, val from: String, val to: String, val amount: Double, val at: String, val deviceInfo: String?)

internal class Settlement(
    val id: String, val riderId: String, val amount: Double, var status: String, val createdAt: String, val expires: ZonedDateTime, val link: String)

/** A Cashfree order, payment link or dynamic UPI QR; ACTIVE until paid or past its expiry. */
internal class GatewayOrder(
    val id: String, val kind: String, val riderId: String, val customerRowId: Int, val amount: Double, var status: String,
    var expires: ZonedDateTime, var watched: Boolean = false)
