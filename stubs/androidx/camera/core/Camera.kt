// Stand-in for CameraX's Camera (a camera device): what bindToLifecycle returns.
package androidx.camera.core

class Camera internal constructor(val cameraSelector: CameraSelector)
