/*
 * Lets a per-item contentType function be looked up by list index; an index outside items throws.
 */
package com.example.riderone.ui

class MaterialSummaryItemContentType(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
