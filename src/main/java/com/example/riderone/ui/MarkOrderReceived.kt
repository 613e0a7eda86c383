/*
 * Sends the mark-received request off the caller's thread and then reports the outcome with a
 * toast. On success the header and line-item states are updated locally through
 * applyReceivedStateLocally, with no refetch; on failure or exception they are left unchanged. The
 * function only clears isMarkingReceivedState and never sets it.
 */
package com.example.riderone.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.riderone.api.FocOrderHeader
import com.example.riderone.api.FocOrderItem
import com.example.riderone.api.FocOrderLineItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun markOrderReceived(
    context: Context,
    riderId: String,
    riderToken: String,
    listItem: FocOrderItem,
    riderName: String,
    headerState: MutableState<FocOrderHeader?>,
    lineItemsState: MutableState<List<FocOrderLineItem>>,
    isMarkingReceivedState: MutableState<Boolean>,
) {
    try {
        // The request runs on Dispatchers.IO, and execution returns to the caller's dispatcher
        // afterwards, so the state writes and toasts below happen there.
        val response = withContext(Dispatchers.IO) {
            focMarkReceivedResponse(
                riderId = riderId,
                token = riderToken,
                listItem = listItem,
                riderName = riderName,
            )
        }
        if (response.success) {
            applyReceivedStateLocally(
                headerState = headerState,
                lineItemsState = lineItemsState,
            )
            // A null server message falls back to a default text; the failure path uses
            // LENGTH_LONG so errors stay on screen longer.
            Toast.makeText(context, response.message ?: "Order marked as Received.", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, response.message ?: "Unable to mark order as Received.", Toast.LENGTH_LONG).show()
        }
    } catch (e: Exception) {
        // Any exception from the request or the local update produces the same generic message,
        // and the exception itself is not shown.
        Toast.makeText(context, "Network error. Please try again.", Toast.LENGTH_LONG).show()
    } finally {
        // Always clear the in-progress flag, whether the request succeeded or not
        isMarkingReceivedState.value = false
    }
}
