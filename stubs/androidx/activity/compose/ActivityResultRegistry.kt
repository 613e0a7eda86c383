// Stand-in for androidx.activity.compose.rememberLauncherForActivityResult: permission requests are
// answered from what the device has granted; other contracts start the activity for a result.
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import android.os.Handler
import android.os.Looper

class ManagedActivityResultLauncher<I, O> internal constructor(
    private val activity: ComponentActivity,
    private val contract: ActivityResultContract<I, O>,
    private val onResult: (O) -> Unit,
) {
    internal var requestCode = activity.registerForResult { code, data -> onResult(contract.parseResult(code, data)) }

    fun launch(input: I) {
        val immediate = contract.getSynchronousResult(activity, input)
        if (immediate != null) {
            Handler(Looper.getMainLooper()).post { onResult(immediate.value) }
        } else {
            // Unlike AndroidX, whose registry sends permission and intent-sender requests through
            // their own calls, this stub starts every non-immediate contract with
            // startActivityForResult.
            @Suppress("DEPRECATION")
            activity.startActivityForResult(contract.createIntent(activity, input), requestCode)
        }
    }
}

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I, O> {
    val activity = LocalContext.current as ComponentActivity
    val currentOnResult = rememberUpdatedState(onResult)
    val launcher = remember { ManagedActivityResultLauncher(activity, contract) { currentOnResult.value(it) } }
    DisposableEffect(launcher) { onDispose { activity.unregisterForResult(launcher.requestCode) } }
    return launcher
}
