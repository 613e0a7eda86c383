package com.example.riderone

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.List
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ─── Color tokens ───────────────────────────────────────────────────────────
val C_BG        = Color(0xFFF0F4FF)
val C_SURFACE   = Color(0xFFFFFFFF)
val C_BORDER    = Color(0xFFE2EAFF)
val C_TEXT      = Color(0xFF0D1F3C)
val C_TEXT_SEC  = Color(0xFF6B7A9E)
val C_TEXT_HINT = Color(0xFF94A3B8)
val C_ACCENT    = Color(0xFF1A5CFF)

// Theme colours
val C_SUCCESS      = Color(0xFF059669)
val C_SUCCESS_BG   = Color(0xFFECFDF5)
val C_SUCCESS_BDR  = Color(0xFFA7F3D0)
/**
 * C_CALL_RED has the same value as C_ERROR but is a separate token, so call buttons and error
 * states can be recoloured independently.
 */
val C_ERROR        = Color(0xFFFF4757)
val C_ERROR_BG     = Color(0xFFFFF1F2)
val C_ERROR_BORDER = Color(0xFFFECACA)
val C_WARN         = Color(0xFFD97706)
val C_WARN_BG      = Color(0xFFFFFBEB)
private val C_PURPLE     = Color(0xFF7C3AED)
private val C_PURPLE_BG  = Color(0xFFF5F3FF)
private val C_PURPLE_BDR = Color(0xFFDDD6FE)
private val C_ORANGE     = Color(0xFFE65100)
val C_CALL_RED      = Color(0xFFFF4757)

// ─── Shared state ───────────────────────────────────────────────────────────
private var _chatConnected   = false
/**
 * These are plain top-level vars, not Compose state, so writing to them does not trigger
 * recomposition. Composables read them only when they next recompose for some other reason.
 */
private var _emergencyActive = false
private var _emergencyType   = ""

// ─── App screens ────────────────────────────────────────────────────────────
private enum class AppScreen { LOGIN, MAIN, MOCK_LOCATION_BLOCKED }

// ─── Main bottom-nav tabs ────────────────────────────────────────────────────
enum class MainTab(val icon: ImageVector, val active: ImageVector, val label: String) {
    /**
     * The first icon is shown for an unselected tab and the second, filled one for the selected
     * tab. Declaration order sets each entry's ordinal and the order of entries.
     */
    HOME (Icons.Outlined.Home,        Icons.Filled.Home,       "Home"),
    JOBS (Icons.Outlined.List,         Icons.Filled.List,       "Jobs"),
    EARN (Icons.Outlined.BarChart,     Icons.Filled.BarChart,   "Earn"),
    SAFE (Icons.Outlined.Shield,       Icons.Filled.Shield,     "Safety"),
    MENU (Icons.Outlined.Menu,         Icons.Filled.Menu,       "Menu"),
}

// ─── Emergency type buttons ──────────────────────────────────────────────────
data class EmergencyType(
    val type: String,
    val label: String,
    val sub: String,
    val icon: ImageVector,
    val color: Color,
    val bg: Color,
    val border: Color
)

/**
 * The type strings act as keys separate from the labels. Robbery and instant_call repeat the
 * purple and success colour values as literals, so editing those tokens will not recolour these
 * two entries.
 */
val EMERGENCY_TYPES = listOf(
    EmergencyType("sos",           "Emergency SOS",  "Unsafe situation — non-medical", Icons.Default.Warning,       C_ACCENT,   Color(0xFFEFF6FF), Color(0xFFBFD0FF)),
    EmergencyType("medical",       "Medical Alert",  "Medical emergency",              Icons.Default.Add,           C_CALL_RED, C_ERROR_BG,        C_ERROR_BORDER),
    EmergencyType("accident",      "Report Accident","Vehicle accident",               Icons.Default.Settings,      C_ACCENT,   Color(0xFFEFF6FF), Color(0xFFBFD0FF)),
    EmergencyType("robbery",       "Report Robbery", "Safety threat — police dispatch",Icons.Default.Shield,       Color(0xFF7C3AED), Color(0xFFF5F3FF),Color(0xFFDDD6FE)),
    EmergencyType("instant_call",  "Instant Call",   "Direct call — no countdown",     Icons.Default.Phone,        Color(0xFF059669), Color(0xFFECFDF5),Color(0xFFA7F3D0)),
)

// ─── Mock location block screen ──────────────────────────────────────────────
// Full-screen notice shown while a mock location app is active; the button re-runs the check.
@Composable
private fun MockLocationBlockScreen(onCheckAgain: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(C_ERROR.copy(alpha = 0.08f))
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(28.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .size(80.dp)
                    .clip(CircleShape)
                    .background(C_ERROR.copy(alpha = 0.14f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Default.Warning,
                    contentDescription = null,
                    modifier = Modifier.size(40.dp),
                    tint = C_ERROR
                )
            }
            Spacer(Modifier.height(24.dp))
            Text(
                "Location manipulation not allowed",
                color = C_ERROR,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(12.dp))
            Text(
                "A mock / fake GPS app appears to be installed and active on this device. To continue:\n\n1. Uninstall any fake GPS or mock location app\n2. Or disable it in App Settings\n\nThen tap Check again.",
                color = C_TEXT_SEC,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(24.dp))
            Button(
                onClick = onCheckAgain,
                modifier = Modifier
                    .height(52.dp)
                    .fillMaxWidth(0.7f),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = C_ERROR)
            ) {
                Text("Check again")
            }
        }
    }
}
