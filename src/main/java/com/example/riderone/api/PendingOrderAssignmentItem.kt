/*
 * Holds one pending order assignment as decoded from a JSON response with Gson, pairing an order
 * with the delivery partner it is assigned to along with customer details, order totals,
 * per-status counts and hold and delivery details. Each property's JSON key comes from its
 * SerializedName annotation rather than its Kotlin name. The class only carries values, with no
 * parsing or checking of them.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * Timestamps, geolocation and status texts stay as raw strings, and money values are Doubles.
 * Kotlin defaults such as 0 for lineItemCount are applied only when the constructor runs from
 * Kotlin code. Several parameters have no default, so the class has no no-argument constructor,
 * and Gson builds it without running that constructor. A key missing from the JSON therefore
 * yields 0 or null, even for properties declared non-null such as deliveryStatus.
 */
data class PendingOrderAssignmentItem(
    @SerializedName("id") val id: Int,
    @SerializedName("order_id") val orderId: String,
    @SerializedName("delivery_partner_id") val deliveryPartnerId: String,
    @SerializedName("delivery_partner_name") val deliveryPartnerName: String,
    @SerializedName("customer_id") val customerId: String? = null,
    @SerializedName("customer_name") val customerName: String? = null,
    @SerializedName("customer_mobile") val customerMobile: String? = null,
    @SerializedName("customer_address") val customerAddress: String? = null,
    @SerializedName("customer_city") val customerCity: String? = null,
    @SerializedName("customer_pincode") val customerPincode: String? = null,
    @SerializedName("customer_type") val customerType: String? = null,
    @SerializedName("order_created_at") val orderCreatedAt: String? = null,
    @SerializedName("order_created_by_id") val orderCreatedById: String? = null,
    @SerializedName("order_created_by_name") val orderCreatedByName: String? = null,
    @SerializedName("order_value") val orderValue: Double? = null,
    @SerializedName("line_item_count") val lineItemCount: Int = 0,
    @SerializedName("total_required_qty") val totalRequiredQty: Int = 0,
    @SerializedName("payable_amount") val payableAmount: Double? = null,
    @SerializedName("grand_total") val grandTotal: Double? = null,
    @SerializedName("assigned_by") val assignedBy: String? = null,
    @SerializedName("assigned_at") val assignedAt: String? = null,
    @SerializedName("warehouse_qty_to_deliver") val warehouseQtyToDeliver: Int = 0,
    @SerializedName("delivery_status") val deliveryStatus: String,
    @SerializedName("order_status") val orderStatus: String? = null,
    @SerializedName("order_status_badge_class") val orderStatusBadgeClass: String? = null,
    @SerializedName("cnt_pending") val cntPending: Int? = null,
    @SerializedName("cnt_hold") val cntHold: Int? = null,
    @SerializedName("cnt_delivered") val cntDelivered: Int? = null,
    @SerializedName("cnt_cancelled") val cntCancelled: Int? = null,
    @SerializedName("cnt_total") val cntTotal: Int? = null,
    @SerializedName("hold_reason") val holdReason: String? = null,
    @SerializedName("hold_reason_change_count") val holdReasonChangeCount: Int? = null,
    @SerializedName("delivery_notes") val deliveryNotes: String? = null,
    @SerializedName("delivered_at") val deliveredAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("customer_geolocation") val customerGeolocation: String? = null,
)
