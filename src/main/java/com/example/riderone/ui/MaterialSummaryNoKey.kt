package com.example.riderone.ui

/**
 * Returns null for every item, so no custom per-item key is supplied.
 */
object MaterialSummaryNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
