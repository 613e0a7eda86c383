/*
 * Click handler that marks one material order as selected by writing it into the shared
 * selectedOrderState.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableState

import com.example.riderone.api.FocOrderItem

class SelectMaterialOrderAction(
    private val selectedOrderState: MutableState<FocOrderItem?>,
    private val order: FocOrderItem,
) : () -> Unit {
    override fun invoke() {
        selectedOrderState.value = order
    }
}
