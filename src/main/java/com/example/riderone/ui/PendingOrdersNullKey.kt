/*
 * A key function that ignores its argument and always returns null.
 */
package com.example.riderone.ui

internal val PendingOrdersNullKey = object : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
