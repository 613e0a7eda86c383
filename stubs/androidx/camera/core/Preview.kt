// Stand-in for CameraX's Preview use case (a camera device): the preview surface is the
// PreviewView stand-in, which draws nothing.
package androidx.camera.core

class Preview private constructor() : UseCase() {
    interface SurfaceProvider

    var surfaceProvider: SurfaceProvider? = null
        private set

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    class Builder {
        fun build(): Preview = Preview()
    }
}
