// Stand-in for CameraX's UseCase (a camera device): the base of Preview, ImageCapture and
// ImageAnalysis; ProcessCameraProvider marks a use case bound to a lifecycle owner.
package androidx.camera.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

abstract class UseCase {
    internal var boundTo: LifecycleOwner? = null

    /** True while bound and the owner is at least started, as CameraX opens the camera then. */
    internal val isActive: Boolean
        get() = boundTo?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true

    internal open fun onBound() {}
    internal open fun onUnbound() {}
}
