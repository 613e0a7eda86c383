package com.example.riderone.ui

/**
 * Gives every item a null content type, so all items share one.
 */
object CashTransferItemsDefaultKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
