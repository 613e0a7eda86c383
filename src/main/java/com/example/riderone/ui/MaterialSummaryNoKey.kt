package com.example.riderone.ui

/**
 * Returns null for every item, so no custom per-item key is supplied.
 */
object MaterialSummaryNoKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
