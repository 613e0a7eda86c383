package com.example.riderone.ui

import com.example.riderone.api.PendingOrderDetailItem

/** Fresh allocated qty from API. */
internal suspend fun getLiveAllocatedQty(
    selected: PendingOrderDetailItem,
    riderId: String,
    token: String
): Int? = fetchLiveAllocatedFocStockQty(
    riderId = riderId,
    token = token,
    productName = selected.productName,
    batchNo = selected.batchNo
)
