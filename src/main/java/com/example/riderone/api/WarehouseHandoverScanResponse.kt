/*
 * Scan reply naming the warehouse and listing order summaries; every parameter has a default, so
 * an omitted orders key gives an empty list.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class WarehouseHandoverScanResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("message") val message: String? = null,
    @SerializedName("warehouse_name") val warehouseName: String? = null,
    @SerializedName("orders") val orders: List<WarehouseHandoverOrderSummary> = emptyList()
)
