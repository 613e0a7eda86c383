// Stand-in for CameraX's ImageCaptureException (a camera device).
package androidx.camera.core

class ImageCaptureException(
    val imageCaptureError: Int,
    message: String,
    cause: Throwable?
) : Exception(message, cause)
