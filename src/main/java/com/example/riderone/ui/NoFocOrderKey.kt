package com.example.riderone.ui

import com.example.riderone.api.FocOrderItem

internal object NoFocOrderKey : (FocOrderItem) -> Any? {
    /**
     * Returns null for every order, so no order supplies its own key.
     */
    override fun invoke(order: FocOrderItem): Nothing? = null
}
