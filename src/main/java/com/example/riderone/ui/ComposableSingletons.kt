/*
 * Holds fixed pieces of Compose UI as stored lambda values, which can be passed straight into
 * composable slots. Each lambda's receiver type (BoxScope, LazyItemScope, RowScope, or none) sets
 * which kind of slot it fits. None of them reads parameters or state, and all text, icons, sizes
 * and colors are constants, so each value always draws the same content.
 */
package com.example.riderone.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.riderone.C_TEXT_SEC

// Shared composable lambdas used by the rider dashboard screen.
object ComposableSingletonsRiderOneDashboardScreenKt {

    /**
     * Tinted with the shared C_TEXT_SEC color. The BoxScope receiver means it can only go into
     * slots that supply a Box scope.
     */
    internal val notificationsIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Notifications,
            contentDescription = "Notifications",
            tint = C_TEXT_SEC
        )
    }

    /**
     * Adds a 2 dp gap. The LazyItemScope receiver makes it usable as a lazy-list item.
     */
    internal val topSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(2.dp))
    }

    /**
     * Puts 24 dp above and 12 dp below SectionHeader, 36 dp of spacing in all. quickActionsHeader
     * uses the same spacing.
     */
    internal val todaysSummaryHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(24.dp))
        SectionHeader("Today's Summary")
        Spacer(Modifier.height(12.dp))
    }

    internal val quickActionsHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(24.dp))
        SectionHeader("Quick Actions")
        Spacer(Modifier.height(12.dp))
    }

    /**
     * The RowScope receiver matches the content slot shape of Material 3 buttons.
     */
    internal val doneLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Done", color = Color.White, fontWeight = FontWeight.SemiBold)
    }

    /**
     * Has no receiver, so it fits plain slots such as a dialog title. The icon's null description
     * keeps it silent for accessibility services, and the text beside it gives the meaning.
     */
    internal val transferFailedTitle: @Composable () -> Unit = {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Icon(
                imageVector = Icons.Default.Warning,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = Color(0xFFEF4444)
            )
            Text(text = "Transfer Failed", fontWeight = FontWeight.Bold)
        }
    }

    /**
     * The RowScope places the 16 dp icon, a 6 dp gap and the label from start to end.
     */
    internal val scanAgainLabel: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.QrCodeScanner,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text(text = "Scan Again")
    }

    internal val transferFailedCloseLabel: @Composable RowScope.() -> Unit = {
        Text("Close")
    }

    /**
     * Uses the same Row layout as transferFailedTitle, but with a different icon and tint and 15
     * sp title text.
     */
    internal val returnPickupQrTitle: @Composable () -> Unit = {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Icon(
                imageVector = Icons.Default.QrCode2,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = Color(0xFF0369A1)
            )
            Text(
                text = "Receive Return Pickup QR",
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    /**
     * Its content is the same as transferFailedCloseLabel, but it is a separate value.
     */
    internal val returnPickupQrCloseLabel: @Composable RowScope.() -> Unit = {
        Text("Close")
    }
}
