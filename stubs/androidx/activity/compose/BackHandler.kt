// Stand-in for androidx.activity.compose.BackHandler: while composed and enabled, onBack handles
// the activity's back press (through ComponentActivity.backCallbacks).
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val activity = LocalContext.current as ComponentActivity
    val currentEnabled by rememberUpdatedState(enabled)
    val currentOnBack by rememberUpdatedState(onBack)
    DisposableEffect(activity) {
        val callback = { currentEnabled.also { if (it) currentOnBack() } }
        // Unlike AndroidX, the callback is active in any lifecycle state, not only while started.
        activity.backCallbacks.add(callback)
        onDispose { activity.backCallbacks.remove(callback) }
    }
}
