/*
 * Holds one line of a FOC order read from JSON by Gson, mapping snake_case keys to properties
 * through @SerializedName. It carries data only, with the equals, hashCode, copy and toString that
 * a data class generates.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

/**
 * Unit and total prices, delivered and remaining quantities and the per-box counts arrive as
 * separate fields and are not checked against each other here. The nullable fields and 0 defaults
 * cover arguments the constructor may be called without.
 */
data class FocOrderLineItem(
    @SerializedName("id")
    val id: Int,
    @SerializedName("material_name")
    val materialName: String,
    @SerializedName("material_category")
    val materialCategory: String,
    @SerializedName("batch_no")
    val batchNo: String? = null,
    @SerializedName("quantity")
    val quantity: Int,
    @SerializedName("delivered_qty")
    val deliveredQty: Int = 0,
    @SerializedName("remaining_qty")
    val remainingQty: Int = 0,
    @SerializedName("unit_label")
    val unitLabel: String,
    @SerializedName("approx_unit_price")
    val approxUnitPrice: Double,
    @SerializedName("approx_total_price")
    val approxTotalPrice: Double,
    @SerializedName("status")
    val status: String,
    @SerializedName("notes")
    val notes: String? = null,
    @SerializedName("product_id")
    val productId: Int? = null,
    @SerializedName("packing")
    val packing: String? = null,
    @SerializedName("category")
    val category: String? = null,
    @SerializedName("strips_per_box")
    val stripsPerBox: Int = 0,
    @SerializedName("units_per_box")
    val unitsPerBox: Int = 0,
    @SerializedName("base_unit")
    val baseUnit: String? = null
)
