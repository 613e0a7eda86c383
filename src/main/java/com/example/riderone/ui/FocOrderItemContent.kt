/*
 * Builds the lazy-list item body for one FOC order by showing it in a FocOrderCard whose tap
 * writes the order into selectedOrderState, a holder supplied from outside so its readers see the
 * selection.
 */
package com.example.riderone.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.example.riderone.api.FocOrderItem

internal class FocOrderItemContent(
    private val items: List<FocOrderItem>,
    private val selectedOrderState: MutableState<FocOrderItem?>
) {

    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // items[index] throws when the index is outside the list, so the lazy list's item count
        // must match items.
        val order = items[index]
        // Selects this order when its card is tapped
        val onOrderClick: () -> Unit = remember(order) {
            { selectedOrderState.value = order }
        }
        FocOrderCard(
            order = order,
            onClick = onOrderClick
        )
    }
}
