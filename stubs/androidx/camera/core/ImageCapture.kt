// Stand-in for CameraX's ImageCapture use case (a camera device): takePicture writes the picture
// the stand-in camera sees (CameraStandIn.picture) as a JPEG to the requested file.
package androidx.camera.core

import android.net.Uri
import java.io.File
import java.util.concurrent.Executor
import javax.imageio.ImageIO

/**
 * Only captureMode is kept, and the photo written is the same whichever mode is chosen, while the
 * real use case trades speed against quality by it.
 */
class ImageCapture private constructor(val captureMode: Int) : UseCase() {

    class Builder {
        private var captureMode = CAPTURE_MODE_MINIMIZE_LATENCY
        fun setCaptureMode(mode: Int): Builder = apply { captureMode = mode }
        fun build(): ImageCapture = ImageCapture(captureMode)
    }

    class OutputFileOptions private constructor(val file: File) {
        class Builder(private val file: File) {
            fun build(): OutputFileOptions = OutputFileOptions(file)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    fun takePicture(outputFileOptions: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        if (!isActive) {
            executor.execute {
                callback.onError(ImageCaptureException(ERROR_CAMERA_CLOSED, "Camera is closed.", null))
            }
            return
        }
        Thread({
            val file = outputFileOptions.file
            val error = runCatching {
                if (!ImageIO.write(CameraStandIn.image(), "jpg", file)) throw java.io.IOException("No JPEG writer")
            }.exceptionOrNull()
            executor.execute {
                if (error == null) callback.onImageSaved(OutputFileResults(Uri.fromFile(file)))
                else callback.onError(ImageCaptureException(ERROR_FILE_IO, "Failed to write ${file.name}: ${error.message}", error))
            }
        }, "camera-capture").start()
    }

    companion object {
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
        const val CAPTURE_MODE_MINIMIZE_LATENCY = 1
        const val ERROR_FILE_IO = 1
        const val ERROR_CAMERA_CLOSED = 3
    }
}
