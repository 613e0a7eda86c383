/*
 * Shows a blocking dialog whenever the device-state alert published by DeviceStateGuard asks for
 * one. The composable collects that alert as state, shows its title and message, and then offers
 * either a spinner or a settings button. The spinner appears only while a server check is pending
 * and GPS, internet and developer options are all in order. The dialog ignores back presses and
 * outside taps, so it stays up until the flow emits null or an alert whose needsAlert is false.
 */
package com.example.riderone.device

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun DeviceStateAlertDialog() {
    // collectAsState subscribes to the flow, so any new alert recomposes this function; a null
    // value draws nothing.
    val alert = DeviceStateGuard.uiAlert.collectAsState().value ?: return
    if (!alert.needsAlert) return

    val context = LocalContext.current

    // The empty onDismissRequest and both dismiss flags set to false leave the user no way to
    // close the dialog except fixing the device state.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = true
        )
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 22.dp, vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    imageVector = Icons.Filled.LocationOff,
                    contentDescription = null,
                    modifier = Modifier.size(44.dp),
                    tint = Color(0xFFDC2626)
                )
                Spacer(modifier = Modifier.height(12.dp))

                Text(
                    text = alert.title,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    color = Color(0xFF1A1F35),
                    style = MaterialTheme.typography.titleLarge
                )

                Spacer(modifier = Modifier.height(10.dp))

                Text(
                    text = alert.message + when {
                        // The "cannot continue" suffix is dropped while waiting for the server or
                        // when developer options are the problem, since neither case is about
                        // turning something on.
                        alert.waitingForServer || alert.developerOptionsOn -> ""
                        else -> " RiderOne cannot continue until this is on."
                    },
                    textAlign = TextAlign.Center,
                    color = Color(0xFF6B7A9E),
                    style = MaterialTheme.typography.bodyMedium
                )

                Spacer(modifier = Modifier.height(20.dp))

                // For example, waitingForServer true with GPS and internet on and developer
                // options off shows only the spinner; if GPS is off in that same case, the button
                // appears instead.
                if (alert.waitingForServer && alert.gpsOn && alert.internetOn && !alert.developerOptionsOn) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(28.dp),
                        strokeWidth = 3.dp,
                        color = Color(0xFFDC2626)
                    )
                } else {
                    // Keying remember on alert and context rebuilds the click handler whenever the
                    // alert changes, so the chosen settings screen always matches the current
                    // state.
                    val openSettings = remember(alert, context) {
                        {
                            // Each specific branch needs exactly one problem: GPS off alone opens
                            // location settings and internet off alone opens wireless settings. If
                            // GPS and internet are both off, the else branch opens the general
                            // settings screen.
                            val action = when {
                                alert.developerOptionsOn && alert.gpsOn && alert.internetOn ->
                                    Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS
                                !alert.gpsOn && alert.internetOn && !alert.developerOptionsOn ->
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS
                                alert.gpsOn && !alert.internetOn && !alert.developerOptionsOn ->
                                    Settings.ACTION_WIRELESS_SETTINGS
                                else ->
                                    Settings.ACTION_SETTINGS
                            }
                            // runCatching swallows failures such as no activity handling the
                            // intent, so a click never crashes the dialog. FLAG_ACTIVITY_NEW_TASK
                            // lets startActivity work from a non-Activity context.
                            runCatching {
                                context.startActivity(
                                    Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                )
                            }
                            // Returning Unit discards the Result from runCatching, so the lambda
                            // matches Button's onClick type.
                            Unit
                        }
                    }

                    Button(
                        onClick = openSettings,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFFDC2626),
                            contentColor = Color.White
                        )
                    ) {
                        // These label conditions copy the action choice above and must change with
                        // it, or the button text will name a different screen from the one it
                        // opens.
                        Text(
                            text = when {
                                alert.developerOptionsOn && alert.gpsOn && alert.internetOn ->
                                    "Turn off Developer options"
                                !alert.gpsOn && alert.internetOn && !alert.developerOptionsOn ->
                                    "Turn on GPS"
                                alert.gpsOn && !alert.internetOn && !alert.developerOptionsOn ->
                                    "Turn on internet"
                                else -> "Open settings"
                            },
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                }
            }
        }
    }
}
