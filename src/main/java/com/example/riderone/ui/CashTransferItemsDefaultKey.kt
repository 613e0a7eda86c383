package com.example.riderone.ui

/**
 * Gives every item a null key, so items are keyed by position.
 */
object CashTransferItemsDefaultKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
