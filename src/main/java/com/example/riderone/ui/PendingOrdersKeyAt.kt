/*
 * Maps a list index to the key that key returns for items[index].
 */
package com.example.riderone.ui

internal class PendingOrdersKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
