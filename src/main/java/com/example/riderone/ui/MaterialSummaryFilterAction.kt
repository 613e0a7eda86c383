/*
 * Handles picking a material-summary status filter. When the picked filter differs from the
 * current statusFilter, it stores the new filter and reloads the summary through
 * loadRiderOneMaterialSummary, which gets the shared loading, error, orders and total states.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState

import com.example.riderone.api.FocOrderItem

import kotlinx.coroutines.CoroutineScope

class MaterialSummaryFilterAction(
    private val filter: String,
    private val statusFilter: MutableState<String>,
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val riderId: String,
    private val token: String,
    private val orders: MutableState<List<FocOrderItem>>,
    private val totalValue: MutableDoubleState,
) : () -> Unit {
    override fun invoke() {
        // Only reload when the selected filter actually changes
        if (filter != statusFilter.value) {
            // This is set before the reload starts, so a repeat tap on the same filter fails the
            // check above and starts no second load.
            statusFilter.value = filter
            loadRiderOneMaterialSummary(scope, isLoading, errorMsg, riderId, token, orders, totalValue, filter)
        }
    }
}
