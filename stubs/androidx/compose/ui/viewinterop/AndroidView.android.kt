// Stand-in for androidx.compose.ui.viewinterop.AndroidView: the view is made by the factory and
// attached to the activity's window (so its posted work runs); the scene shows its place as a
// dark panel, since Android views are not drawn into the Compose scene here.
package androidx.compose.ui.viewinterop

import android.content.Context
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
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
    Box(modifier.background(Color(0xFF263238)))
}
