/*
 * Marks one pending order item as delivered or picked up, reporting every failure through
 * qtyWarning instead of throwing. Normal deliveries first read the live allocated FOC stock on the
 * IO dispatcher and stop before updating when it is unknown or below the entered quantity; return
 * pickups skip this check. On success it clears the picker selection and increments reloadTick.
 * isUpdatingItemStatus is set to false on every exit, including early returns and exceptions.
 */
package com.example.riderone.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.riderone.api.PendingOrderDetailItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun updatePendingOrderItemStatus(
    isReturnPickupOrder: Boolean,
    enteredQty: Int,
    selected: PendingOrderDetailItem,
    context: Context,
    riderId: String,
    token: String,
    liveAllocatedFocStock: MutableState<Int?>,
    qtyWarning: MutableState<String?>,
    orderId: String,
    statusPickerItem: MutableState<PendingOrderDetailItem?>,
    reloadTick: MutableIntState,
    isUpdatingItemStatus: MutableState<Boolean>
) {
    try {
        if (!isReturnPickupOrder) {
            val liveAllocated = withContext(Dispatchers.IO) {
                getLiveAllocatedQty(selected, riderId, token)
            }
            // Stored before the checks, so a null reading is also written to
            // liveAllocatedFocStock.
            liveAllocatedFocStock.value = liveAllocated

            if (liveAllocated == null) {
                qtyWarning.value = "Unable to verify live allocated FOC stock. Please try again."
                return
            }

            // Example: entered 5 with 3 available stops here, while 5 with 5 goes on to the
            // update.
            if (liveAllocated < enteredQty) {
                val batch = selected.batchNo?.takeIf { it.isNotBlank() } ?: "N/A"
                qtyWarning.value =
                    "Live FOC stock check failed for ${selected.productName} (Batch: $batch). " +
                        "Required: $enteredQty, Available: $liveAllocated. Cannot mark delivered."
                return
            }
        }

        val response = withContext(Dispatchers.IO) {
            updateOrderItemStatusDelivered(riderId, token, orderId, selected)
        }

        // A server-side failure keeps the picker open and shows the server's message or a
        // fallback.
        if (response.success) {
            Toast.makeText(
                context,
                response.message ?: if (isReturnPickupOrder) "Marked as picked up." else "Marked as delivered.",
                Toast.LENGTH_SHORT
            ).show()
            statusPickerItem.value = null
            reloadTick.intValue += 1
        } else {
            qtyWarning.value = response.message ?: "Update failed. Please try again."
        }
    } catch (e: Exception) {
        qtyWarning.value = "Network error. Please check your connection and try again."
    } finally {
        isUpdatingItemStatus.value = false
    }
}
