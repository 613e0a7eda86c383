// Stand-in for CameraX's PreviewView (a camera device): an Android view that provides the preview
// surface. It draws nothing (AndroidView shows its place as a dark panel).
package androidx.camera.view

import android.content.Context
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView(context: Context) : FrameLayout(context) {
    val surfaceProvider: Preview.SurfaceProvider = object : Preview.SurfaceProvider {}
}
