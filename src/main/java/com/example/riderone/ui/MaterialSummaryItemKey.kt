/*
 * Lets a per-item key function be looked up by index into items.
 */
package com.example.riderone.ui

class MaterialSummaryItemKey(private val key: Function1<Any?, Any>, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
