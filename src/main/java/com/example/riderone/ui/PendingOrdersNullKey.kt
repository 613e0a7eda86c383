package com.example.riderone.ui

/**
 * Ignores its argument and always returns null.
 */
internal val PendingOrdersNullKey = object : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
