/*
 * Sends a hold update for one order item on the IO dispatcher, then reports back through Compose
 * state: success shows a toast, clears the picked item and bumps the reload counter, while failure
 * writes a warning message.
 */
package com.example.riderone.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.example.riderone.api.PendingOrderDetailItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitHoldStatus(
    context: Context,
    riderId: String,
    token: String,
    orderId: String,
    selected: PendingOrderDetailItem,
    reason: String,
    statusPickerItem: MutableState<PendingOrderDetailItem?>,
    reloadTick: MutableIntState,
    qtyWarning: MutableState<String?>,
    isUpdatingItemStatus: MutableState<Boolean>
) {
    try {
        val response = withContext(Dispatchers.IO) {
            updateOrderItemStatusHold(
                riderId,
                token,
                orderId,
                selected,
                reason
            )
        }
        if (response.success) {
            Toast.makeText(
                context,
                response.message ?: "Marked as hold.",
                Toast.LENGTH_SHORT
            ).show()
            statusPickerItem.value = null
            reloadTick.intValue++
        } else {
            qtyWarning.value = response.message ?: "Update failed. Please try again."
        }
    } catch (_: Exception) {
        // Every exception from the request, whatever its type, ends up as this one message.
        qtyWarning.value = "Network error. Please check your connection and try again."
    } finally {
        // Runs after success, failure and exception alike, so the busy flag is reset whatever the
        // outcome.
        isUpdatingItemStatus.value = false
    }
}
