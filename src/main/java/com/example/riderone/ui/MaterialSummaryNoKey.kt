package com.example.riderone.ui

/**
 * Returns null for every item, so all items share one content type.
 */
object MaterialSummaryNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
