package com.example.riderone

import android.app.AppOpsManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.example.riderone.api.AppUpdatePrompt
import com.example.riderone.device.DeviceStateGuard
import com.example.riderone.location.TravelTrackingService
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun readCrashText(state: MutableState<String?>): String? {
    return state.value
}

fun unitCallback() {
}

@Composable
fun crashReportCard(context: Context, state: MutableState<String?>) {
    Surface(
        modifier = Modifier
            .fillMaxWidth(0.96f)
            .clip(RoundedCornerShape(16.dp)),
        color = Color(0xFF1A1A2E)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Crash Report (send to developer)",
                color = Color(0xFFFF4757),
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp
            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = "Screenshot this screen and share with developer:",
                color = Color(0xFFCCCCCC),
                fontSize = 12.sp
            )

            Spacer(modifier = Modifier.height(8.dp))

            Surface(
                shape = RoundedCornerShape(8.dp),
                color = Color(0xFF0D0D1A),
                modifier = Modifier
                    .height(420.dp)
                    .fillMaxWidth()
            ) {
                val scrollState = rememberScrollState()
                // The card still renders when the crash text is null and then shows an empty box.
                val crashText = readCrashText(state) ?: ""
                Text(
                    text = crashText,
                    color = Color(0xFF00FF41),
                    fontFamily = FontFamily.Monospace,
                    fontSize = 10.sp,
                    modifier = Modifier
                        .padding(8.dp)
                        .verticalScroll(scrollState)
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            Button(
                onClick = {
                    // Drop the stored crash and hide the report
                    RiderOneApplication.clearLastCrash(context)
                    setCrashText(state, null)
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFFF4757)
                )
            ) {
                Text("Clear Crash Log", fontWeight = FontWeight.Bold)
            }
        }
    }
}

private fun readUpdatePrompt(state: MutableState<AppUpdatePrompt?>): AppUpdatePrompt? {
    return state.value
}

fun ignoreBoolean(value: Boolean) {
}

fun readCounter(state: MutableIntState): Int {
    return state.intValue
}

private fun readSession(state: MutableState<RiderSession?>): RiderSession? {
    return state.value
}

private fun isDeviceGuardEnabled(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setDeviceGuardEnabled(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSecondFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setSecondFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readThirdFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setThirdFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFourthFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setFourthFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isTravelActive(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setTravelActive(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isMockLocationBlocked(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setMockLocationBlocked(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSeventhFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setSeventhFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readEighthFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setEighthFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readTextValue(state: MutableState<String>): String {
    return state.value
}

private fun readTravelDate(state: MutableState<String>): String {
    return state.value
}

/**
 * The observer lives from registration until the effect is disposed. It acts only on ON_RESUME,
 * and only while the device guard flag in state is true.
 */
fun registerLifecycleObserver(owner: LifecycleOwner, context: Context, state: MutableState<Boolean>, state2: MutableState<Boolean>, state3: MutableState<String>, state4: MutableState<Boolean>, scope: DisposableEffectScope): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME && isDeviceGuardEnabled(state)) {
            DeviceStateGuard.sync(context, true)
        }

        if (event == Lifecycle.Event.ON_RESUME && isDeviceGuardEnabled(state)) {
            if (isTravelActive(state2)) {
                // Tracking started on an earlier day is stopped once the date has changed
                val currentDate = LocalDate.now().toString()
                val trackedDate = readTravelDate(state3)
                // The check compares ISO date text, so state3 must hold the same format that
                // LocalDate.toString gives. An empty tracked date never counts as a different day,
                // so tracking with no recorded date keeps running.
                if (trackedDate.isNotEmpty() && trackedDate != currentDate) {
                    // A failure to stop is ignored so that both flags below are still cleared.
                    runCatching { TravelTrackingService.stop(context) }
                    setTravelActive(state2, false)
                    setMockLocationBlocked(state4, false)
                }
            }
        }
    }
    // Lifecycle brings a new observer up to the owner's current state, so if the owner is already
    // resumed the resume checks run at once.
    owner.lifecycle.addObserver(observer)
    return scope.onDispose {
        owner.lifecycle.removeObserver(observer)
    }
}

/**
 * Watches the mock location app-op while the effect is active, and each change raises the counter
 * by one. On an emulator nothing is registered and disposal does nothing.
 */
fun registerMockLocationWatcher(context: Context, scope: CoroutineScope, state: MutableIntState, effectScope: DisposableEffectScope): DisposableEffectResult {
    if (LocationHelper.isEmulator()) {
        return effectScope.onDispose { }
    }
    val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    // Bump the counter on the main thread whenever the mock location app-op changes
    val listener = AppOpsManager.OnOpChangedListener { _, _ ->
        scope.launch(Dispatchers.Main) {
            // The read and the write run in one main-thread task, so back-to-back changes are each
            // counted: two changes take 5 to 7.
            setCounter(state, readCounter(state) + 1)
        }
    }
    // A failure to register is swallowed, so the counter then never moves. Disposal still calls
    // stopWatchingMode, and any failure there is swallowed too.
    try {
        appOps.startWatchingMode(AppOpsManager.OPSTR_MOCK_LOCATION, null, listener)
    } catch (_: Exception) {
    }
    return effectScope.onDispose {
        try {
            appOps.stopWatchingMode(listener)
        } catch (_: Exception) {
        }
    }
}

/**
 * This does the same bump as the app-op watcher, but on the caller's thread.
 */
fun incrementCounter(state: MutableIntState) {
    setCounter(state, readCounter(state) + 1)
}
