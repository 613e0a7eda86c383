package com.example.riderone

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

// ── Palette ───────────────────────────────────────────────────────────────────
private val C_BG_TOP     = Color(0xFFFFF5EE)
private val C_BG_BOT     = Color(0xFFF4F6FF)
private val C_ACCENT_A   = Color(0xFFFF6B2C)   // vivid orange
private val C_TEXT_PRI   = Color(0xFF1A1F35)
private val C_TEXT_SEC   = Color(0xFF6B7A9E)
private val C_SUCCESS    = Color(0xFF2ECC71)

// ─────────────────────────────────────────────────────────────────────────────
//  WELCOME / LOADING SCREEN
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun WelcomeScreen(name: String?, onDone: () -> Unit) {
    val appeared = remember { mutableStateOf(false) }

    // Keyed on Unit, so this runs once per entry into composition. Leaving composition before 2400
    // ms cancels the delay, and onDone is not called.
    LaunchedEffect(Unit) {
        // Flipping this after the first frame makes both animations start from their hidden values
        // (alpha 0, scale 0.82) rather than appear already finished.
        appeared.value = true
        delay(2400L)
        onDone()
    }

    val alpha by animateFloatAsState(
        targetValue = if (appeared.value) 1f else 0f,
        animationSpec = tween(500),
        label = "wAlpha"
    )
    // At 600 ms, this runs 100 ms longer than the fade, so the scale is still settling after the
    // content is fully opaque.
    val scale by animateFloatAsState(
        targetValue = if (appeared.value) 1f else 0.82f,
        animationSpec = tween(600, easing = FastOutSlowInEasing),
        label = "wScale"
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(C_BG_TOP, C_BG_BOT))),
        contentAlignment = Alignment.Center
    ) {
        // Scale and alpha are applied in the graphics layer, so the entrance animation does not
        // re-measure the column. The padding sits inside the scaled layer.
        Column(
            modifier = Modifier
                .graphicsLayer(
                    scaleX = scale,
                    scaleY = scale,
                    alpha = alpha
                )
                .padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Success ring
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .clip(CircleShape)
                    .background(C_SUCCESS.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                // The description is null because the headline text below carries the message.
                Icon(
                    imageVector = Icons.Default.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(44.dp),
                    tint = C_SUCCESS
                )
            }

            Spacer(Modifier.height(22.dp))

            // Splits on single spaces and keeps the first piece, e.g. "Ana Lopez" shows "Ready to
            // ride,\nAna!". Null, empty or whitespace-only names get the generic line.
            val headline = if (!name.isNullOrBlank()) {
                "Ready to ride,\n${name.split(" ").first()}!"
            } else {
                "You're in!"
            }
            Text(
                text       = headline,
                color      = C_TEXT_PRI,
                fontSize   = 26.sp,
                fontWeight = FontWeight.Bold,
                textAlign  = TextAlign.Center,
                lineHeight = 34.sp
            )
            Spacer(Modifier.height(10.dp))
            Text(text = "Loading your dashboard…", color = C_TEXT_SEC, fontSize = 14.sp)
            Spacer(Modifier.height(30.dp))
            CircularProgressIndicator(
                modifier    = Modifier.size(30.dp),
                color       = C_ACCENT_A,
                strokeWidth = 3.dp
            )
        }
    }
}
