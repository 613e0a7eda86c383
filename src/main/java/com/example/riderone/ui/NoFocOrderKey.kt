package com.example.riderone.ui

import com.example.riderone.api.FocOrderItem

internal object NoFocOrderKey : (FocOrderItem) -> Any? {
    /**
     * Returns null for every order, so all orders share one content type.
     */
    override fun invoke(order: FocOrderItem): Nothing? = null
}
