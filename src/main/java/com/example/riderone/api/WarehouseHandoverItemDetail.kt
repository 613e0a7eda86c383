/*
 * One handed-over material line; batchNo may be null, and qty defaults to 0 when built in Kotlin
 * without one.
 */
package com.example.riderone.api

import com.google.gson.annotations.SerializedName

data class WarehouseHandoverItemDetail(
    @SerializedName("material_name") val materialName: String,
    @SerializedName("batch_no") val batchNo: String? = null,
    @SerializedName("qty") val qty: Int = 0
)
