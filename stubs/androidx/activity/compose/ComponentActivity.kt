// Stand-in for androidx.activity.compose.setContent: hosts the composition in an ImageComposeScene
// whose effects run on the main looper, with LocalContext and LocalLifecycleOwner provided.
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Density
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.Dispatchers

const val SCREEN_WIDTH_PX = 720
const val SCREEN_HEIGHT_PX = 1560
const val SCREEN_DENSITY = 2f

/**
 * The parent argument is ignored, unlike the real setContent, which makes it the parent of the
 * composition.
 */
@Suppress("UNUSED_PARAMETER")
fun ComponentActivity.setContent(parent: CompositionContext? = null, content: @Composable () -> Unit) {
    val activity = this
    composeScene?.close()
    composeScene = ImageComposeScene(
        SCREEN_WIDTH_PX, SCREEN_HEIGHT_PX, Density(SCREEN_DENSITY), coroutineContext = Dispatchers.Main
    ) {
        CompositionLocalProvider(LocalContext provides activity, LocalLifecycleOwner provides activity) {
            content()
        }
    }
}
