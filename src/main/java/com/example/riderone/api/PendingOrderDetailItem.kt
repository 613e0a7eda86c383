/*
 * One line item of a pending order's details, mapped by Gson from snake_case JSON keys to
 * camelCase properties, carrying ordered and free quantities, stock deductions, delivery state and
 * packing data.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * Because id and productName have no defaults, the class has no no-argument constructor, so Gson
 * leaves absent fields at zero or null instead of these declared defaults.
 */
data class PendingOrderDetailItem(
    @SerializedName("id") val id: Long,
    @SerializedName("product_id") val productId: Int? = null,
    @SerializedName("product_name") val productName: String,
    @SerializedName("batch_no") val batchNo: String? = null,
    @SerializedName("ordered_qty") val orderedQty: Int = 0,
    @SerializedName("free_qty") val freeQty: Int = 0,
    @SerializedName("total_required_qty") val totalRequiredQty: Int = 0,
    @SerializedName("employee_allocated_deducted") val employeeAllocatedDeducted: Int = 0,
    @SerializedName("warehouse_stock_deducted") val warehouseStockDeducted: Int = 0,
    @SerializedName("delivered_from") val deliveredFrom: String? = null,
    @SerializedName("item_delivery_status") val itemDeliveryStatus: String? = null,
    @SerializedName("remarks") val remarks: String? = null,
    @SerializedName("packing") val packing: String? = null,
    @SerializedName("category") val category: String? = null,
    @SerializedName("strips_per_box") val stripsPerBox: Int = 0,
    @SerializedName("units_per_box") val unitsPerBox: Int = 0,
    @SerializedName("base_unit") val baseUnit: String? = null
)
