// Stand-in for androidx.compose.ui.platform.LocalContext (Android-only in Compose): setContent
// provides the hosting activity.
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }
