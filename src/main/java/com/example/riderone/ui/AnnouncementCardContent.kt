/*
 * Draws one announcement card: a tappable column whose click handler passes the announcement and
 * the caller's state holders to markAsRead, then a header row with a priority chip and a formatted
 * creation time, an Unread label for unread items, and the trimmed title and message. Every
 * displayed value comes from the item captured at construction, so the card shows new data only
 * when the caller builds it again with a new item. Parsing and formatting the date are left to
 * prettyCreatedAt, using the SimpleDateFormat instances the caller supplies.
 */
package com.example.riderone.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.riderone.api.AnnouncementItem
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

/**
 * Card body, called with the card's ColumnScope. It holds the caller's MutableState holders for
 * items and markingIds, not copies of them.
 */
internal class AnnouncementCardContent(
    private val scope: CoroutineScope,
    private val riderId: String,
    private val token: String,
    private val onUnreadCountChange: (Int) -> Unit,
    private val item: AnnouncementItem,
    private val markingIds: MutableState<Set<Int>>,
    private val items: MutableState<List<AnnouncementItem>>,
    private val chipBg: Color,
    private val chipFg: Color,
    private val createdAtParsers: List<SimpleDateFormat>,
    private val createdAtFormatter: SimpleDateFormat,
) {
    /**
     * Lays out the card body; padding comes after clickable in the modifier chain, so the whole
     * padded area responds to taps, not just the text.
     */
    @Composable
    fun invoke(cardScope: ColumnScope) {
        // Tapping the card marks the announcement as read.
        Column(
            modifier = Modifier
                .clickable {
                    // Nothing here checks isRead or markingIds first, so each tap reaches
                    // markAsRead, even on an item already read.
                    markAsRead(
                        scope = scope,
                        riderId = riderId,
                        token = token,
                        markingIds = markingIds,
                        items = items,
                        item = item,
                        onUnreadCountChange = onUnreadCountChange,
                    )
                }
                .padding(horizontal = 12.dp, vertical = 11.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // SpaceBetween pins the chip to the start and the date to the end of the full-width
            // row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Priority chip
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(chipBg)
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                ) {
                    // Priority is upper-cased with the device's default locale, so "high" shows as
                    // "HIGH".
                    Text(
                        text = item.priority.uppercase(Locale.getDefault()),
                        color = chipFg,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // The raw createdAt string goes to prettyCreatedAt together with the caller's
                // parser list and output formatter.
                Text(
                    text = prettyCreatedAt(createdAtParsers, createdAtFormatter, item.createdAt),
                    color = Color(0xFF64748B),
                    style = MaterialTheme.typography.labelSmall,
                )
            }

            if (!item.isRead) {
                Text(
                    text = "Unread",
                    color = Color(0xFF1E40AF),
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.SemiBold,
                )
            }

            // Trimming drops leading and trailing whitespace, so "  Shift update\n" is shown as
            // "Shift update".
            Text(
                text = item.title.trim(),
                color = Color(0xFF0F172A),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = item.message.trim(),
                color = Color(0xFF334155),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
