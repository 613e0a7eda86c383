/*
 * Keeps the app's root composable tree and a few button and placeholder labels as lambdas held
 * once in an object. themedContent nests the app theme, a full-screen surface in the top
 * background color and a Box that composes AppRoot and then DeviceStateAlertDialog, so the dialog
 * is drawn above the main content. The label lambdas take a RowScope receiver so they fit
 * Button-style content slots; selectReasonPlaceholder has none.
 */
package com.example.riderone

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.example.riderone.device.DeviceStateAlertDialog
import com.example.riderone.ui.theme.RiderOneTheme

internal object ComposableSingletonsMainActivityKt {
	val themedContent: @Composable () -> Unit = {

			RiderOneTheme {
				surfaceContent()
			}

	}

	/**
	 * Declared after themedContent, but only read when that lambda runs during composition, by
	 * which time the whole object has been initialised.
	 */
	private val surfaceContent: @Composable () -> Unit = {
		Surface(modifier = Modifier.fillMaxSize(), color = C_BG_TOP) {
			rootContent()
		}
	}

	private val rootContent: @Composable () -> Unit = {
		Box(
					modifier = Modifier.fillMaxSize(),

					contentAlignment = Alignment.TopStart
				) {
			AppRoot()
			DeviceStateAlertDialog()
		}
	}

	val checkAgainLabel: @Composable (RowScope.() -> Unit) = { ->
		Text(
				  text = "Check again",
				  color = Color.White,
				  fontWeight = FontWeight.SemiBold
			  )
	}

	val clearRestartLabel: @Composable (RowScope.() -> Unit) = { ->
		Text(
				  text = "Clear & Restart",
				  color = Color.White,
				  fontWeight = FontWeight.Bold
			  )
	}

	val selectReasonPlaceholder: @Composable () -> Unit = { ->
		Text("Select a reason...", color = C_TEXT_SEC)
	}

	val cancelLabel: @Composable (RowScope.() -> Unit) = { ->
		Text(
				  text = "Cancel",
				  color = C_TEXT_SEC,
				  fontWeight = FontWeight.SemiBold
			  )
	}

	val signInHereLabel: @Composable (RowScope.() -> Unit) = { ->
		Text("Sign In Here", color = Color.White, fontWeight = FontWeight.Bold)
	}
}
