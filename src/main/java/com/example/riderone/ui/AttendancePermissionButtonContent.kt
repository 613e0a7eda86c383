package com.example.riderone.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Labels shown inside the permission request buttons of the attendance screen.
internal val GrantLocationButtonContent: @Composable RowScope.() -> Unit = {
    Text("Grant location")
}

/**
 * Typed as a RowScope lambda so it can be passed directly as button content.
 */
internal val GrantCameraButtonContent: @Composable RowScope.() -> Unit = {
    Text("Grant camera")
}
