/*
 * Maps a list index to the content type that contentType returns for items[index].
 */
package com.example.riderone.ui

internal class PendingOrdersContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
