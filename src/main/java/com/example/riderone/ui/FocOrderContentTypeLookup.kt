/*
 * Maps a lazy-list index to the content type of the order at that index in items.
 */
package com.example.riderone.ui

import com.example.riderone.api.FocOrderItem

internal class FocOrderContentTypeLookup(
    private val contentType: (FocOrderItem) -> Any?,
    private val items: List<FocOrderItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
