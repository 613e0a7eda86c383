/*
 * Renders the line item at a given index as a card inside a lazy list, reading from a fixed list
 * supplied at construction.
 */
package com.example.riderone.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.riderone.api.FocOrderLineItem

class FocLineItemContent(
    private val listItems: List<FocOrderLineItem>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must be within listItems, or the lookup throws.
        val line = listItems[index]
        FocLineItemCard(line)
    }
}
