package com.example.riderone

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.riderone.device.DeviceStateAlertDialog
import com.example.riderone.ui.theme.RiderOneTheme

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the system bars; the full-size Surface in C_BG_TOP then fills
        // the area under them.
        enableEdgeToEdge()

        setContent {
            RiderOneTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = C_BG_TOP) {
                    // Box draws its children in declaration order, so AppRoot must stay before the
                    // dialog.
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // ── Main app content ───────────────────────────────
                        AppRoot()

                        // ── Device-state alert, drawn above the main content ──
                        DeviceStateAlertDialog()
                    }
                }
            }
        }
    }
}
