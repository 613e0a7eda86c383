package com.example.riderone.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val RiderOneColors = lightColorScheme(
    primary = Color(0xFF1565C0),
    primaryContainer = Color(0xFFD6E4FF),
    surfaceVariant = Color(0xFFE7EBF3),
    error = Color(0xFFD32F2F),
)

@Composable
fun RiderOneTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = RiderOneColors, content = content)
}
