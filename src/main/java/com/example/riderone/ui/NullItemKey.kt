/*
 * A shared extractor that ignores its model and returns null.
 */
package com.example.riderone.ui

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(model: Any?): Nothing? = null
}
