package com.example.riderone.api

import com.google.gson.annotations.SerializedName

// ----- Warehouse handover -----

data class WarehouseHandoverOrderSummary(
    @SerializedName("foc_order_id") val focOrderId: String = "",
    @SerializedName("source_rt_order") val sourceRtOrder: String = "",
    @SerializedName("items_handed") val itemsHanded: Int = 0,
    @SerializedName("qty_handed") val qtyHanded: Int = 0,
    @SerializedName("items") val items: List<WarehouseHandoverItemDetail> = emptyList()
)
