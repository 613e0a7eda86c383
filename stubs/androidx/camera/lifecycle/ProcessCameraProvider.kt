// Stand-in for CameraX's ProcessCameraProvider (a camera device): binds use cases to a lifecycle
// owner; they are active while the owner is started and unbound when it is destroyed.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {
    private val bound = LinkedHashSet<UseCase>()
    private val observed = HashSet<LifecycleOwner>()

    /**
     * There is no main-thread check and no camera lookup here, while the real method throws when
     * called off the main thread or when no camera matches the selector.
     */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase): Camera {
        for (useCase in useCases) {
            check(useCase.boundTo == null || useCase.boundTo === lifecycleOwner) { "Use case is already bound to another lifecycle." }
            if (bound.add(useCase)) {
                useCase.boundTo = lifecycleOwner
                useCase.onBound()
            }
        }
        if (observed.add(lifecycleOwner)) {
            lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { owner, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    observed.remove(owner)
                    unbind(*bound.filter { it.boundTo === owner }.toTypedArray())
                }
            })
        }
        return Camera(cameraSelector)
    }

    fun unbind(vararg useCases: UseCase) {
        for (useCase in useCases) {
            if (bound.remove(useCase)) {
                useCase.boundTo = null
                useCase.onUnbound()
            }
        }
    }

    fun unbindAll() = unbind(*bound.toTypedArray())

    companion object {
        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(instance)
    }
}
