/*
 * Shrinks the receiver font by 12% each time a text layout reports visual overflow.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

internal class CashTransferReceiverFontShrink(
    private val receiverFontSize: MutableState<TextUnit>
) : (TextLayoutResult) -> Unit {
    override fun invoke(layout: TextLayoutResult) {
        // Stops once the size is 8sp or less, so 9sp becomes 7.92sp and then stays there.
        if (layout.hasVisualOverflow && receiverFontSize.value > 8.sp) {
            receiverFontSize.value = receiverFontSize.value * 0.88f
        }
    }
}
