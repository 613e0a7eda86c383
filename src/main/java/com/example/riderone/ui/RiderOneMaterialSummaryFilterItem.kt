/*
 * Draws one status filter chip for a lazy list, labelled with items[index] and highlighted when
 * that label equals statusFilterState; a tap runs a MaterialSummaryFilterAction given the filter,
 * scope, credentials and the loading, error, orders and total-value state holders passed in.
 */
package com.example.riderone.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.riderone.api.FocOrderItem

import kotlinx.coroutines.CoroutineScope

internal class RiderOneMaterialSummaryFilterItem(
    private val items: List<String>,
    private val accent: Color,
    private val coroutineScope: CoroutineScope,
    private val riderId: String,
    private val token: String,
    private val statusFilterState: MutableState<String>,
    private val isLoadingState: MutableState<Boolean>,
    private val errorMsgState: MutableState<String?>,
    private val ordersState: MutableState<List<FocOrderItem>>,
    private val totalValueState: MutableDoubleState
) {

    @Composable
    fun LazyItemScope.invoke(index: Int) {
        val filter = items[index]
        // Plain string equality: with statusFilterState at "Pending", only the chip whose filter
        // is "Pending" gets the accent fill and white semibold text, and reading the state here
        // recomposes the chip when the filter changes.
        val isSelected = filter == statusFilterState.value
        // Remembered on filter, scope, rider id and token only, so the same handler object
        // survives recompositions until one of those four values changes.
        val onFilterClick = remember(filter, coroutineScope, riderId, token) {
            MaterialSummaryFilterAction(
                filter,
                statusFilterState,
                coroutineScope,
                isLoadingState,
                errorMsgState,
                riderId,
                token,
                ordersState,
                totalValueState
            )
        }
        // The 999.dp radius is clamped to half the chip height, giving a pill; clip comes before
        // background and clickable so the fill and touch feedback follow that shape, and padding
        // after clickable keeps the padded area tappable.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(999.dp))
                .background(if (isSelected) accent else Color(0xFFF1F5F9))
                .clickable(
                    onClick = onFilterClick
                )
                .padding(horizontal = 14.dp, vertical = 6.dp)
        ) {
            Text(
                text = filter,
                color = if (isSelected) Color.White else Color(0xFF475569),
                fontSize = 12.sp,
                fontWeight = if (isSelected) {
                    FontWeight.SemiBold
                } else {
                    FontWeight.Normal
                }
            )
        }
    }
}
