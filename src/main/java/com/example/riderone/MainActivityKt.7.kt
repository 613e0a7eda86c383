package com.example.riderone

import androidx.compose.runtime.Composable
import com.example.riderone.ui.RiderOneDashboardScreen

@Composable
fun MainDashboard(riderId: String, riderName: String, token: String, onLogout: () -> Unit) {
    // Three arguments are Strings, so a swapped order would still compile.
    RiderOneDashboardScreen(riderId, riderName, token, onLogout)
}
