/*
 * As a no-argument callback, it writes the bound assignment's orderId and then the assignment
 * itself into the two shared selection states.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableState
import com.example.riderone.api.PendingOrderAssignmentItem

internal class SelectPendingOrderAssignment(
    private val selectedOrderId: MutableState<String?>,
    private val item: PendingOrderAssignmentItem,
    private val selectedItem: MutableState<PendingOrderAssignmentItem?>
) : () -> Unit {
    override fun invoke() {
        selectedOrderId.value = item.orderId
        selectedItem.value = item
    }
}
