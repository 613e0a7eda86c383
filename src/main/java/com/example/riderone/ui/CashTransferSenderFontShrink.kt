/*
 * Shrinks the sender font to 88% of its size on each layout that overflows.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

internal class CashTransferSenderFontShrink(
    private val senderFontSize: MutableState<TextUnit>
) : (TextLayoutResult) -> Unit {
    override fun invoke(layout: TextLayoutResult) {
        // No shrink happens at 8sp or below, so 10sp goes to 8.8sp, then 7.744sp, then stops.
        if (layout.hasVisualOverflow && senderFontSize.value > 8.sp) {
            senderFontSize.value = senderFontSize.value * 0.88f
        }
    }
}
