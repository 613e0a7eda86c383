/*
 * Suspends until the given drawer state finishes animating open.
 */
package com.example.riderone.ui

import androidx.compose.material3.DrawerState

internal suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
