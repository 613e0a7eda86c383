// Stand-in for androidx.compose.ui.viewinterop.AndroidView: the view is made by the factory and
// attached to the activity's window (so its posted work runs). Android views are not drawn into
// the Compose scene here: a camera preview shows the picture the camera sees, others a dark panel.
package androidx.compose.ui.viewinterop

import android.content.Context
import android.view.View
import androidx.activity.ComponentActivity
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext

@Composable
fun <T : View> AndroidView(
    factory: (Context) -> T,
    modifier: Modifier = Modifier,
    update: (T) -> Unit = {},
) {
    val context = LocalContext.current
    val view = remember { factory(context) }
    DisposableEffect(view) {
        val root = (context as? ComponentActivity)?.interopRoot
        root?.addView(view)
        onDispose { root?.removeView(view) }
    }
    SideEffect { update(view) }
    if (view is PreviewView) {
        Image(view.previewImage(), contentDescription = null, modifier = modifier, contentScale = ContentScale.Crop)
    } else {
        Box(modifier.background(Color(0xFF263238)))
    }
}
