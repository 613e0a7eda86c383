/*
 * Suspends until the given drawer state finishes animating closed.
 */
package com.example.riderone.ui

import androidx.compose.material3.DrawerState

internal suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
