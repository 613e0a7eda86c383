// Stand-in for CameraX's PreviewView (a camera device): an Android view that provides the preview
// surface; AndroidView shows the picture the camera sees in its place.
package androidx.camera.view

import android.content.Context
import android.widget.FrameLayout
import androidx.camera.core.CameraStandIn
import androidx.camera.core.Preview
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap

class PreviewView(context: Context) : FrameLayout(context) {
    val surfaceProvider: Preview.SurfaceProvider = object : Preview.SurfaceProvider {}

    internal fun previewImage(): ImageBitmap = CameraStandIn.image().toComposeImageBitmap()
}
