/*
 * Maps a lazy-list index to the key computed for the order at that index.
 */
package com.example.riderone.ui

import com.example.riderone.api.FocOrderItem

internal class FocOrderKeyLookup(
    private val key: (FocOrderItem) -> Any,
    private val items: List<FocOrderItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
