// Stand-in for androidx.activity.ComponentActivity (the AndroidX AAR is not served): an Activity
// that is a LifecycleOwner, hosts a Compose scene (setContent) and hands activity results to the
// launchers registered through rememberLauncherForActivityResult.
package androidx.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.compose.ui.ImageComposeScene
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

open class ComponentActivity : Activity(), LifecycleOwner {
    private val registry = LifecycleRegistry.createUnsafe(this)
    override val lifecycle: Lifecycle get() = registry

    /** The Compose scene set by setContent; the device (launcher) renders it and sends input to it. */
    var composeScene: ImageComposeScene? = null

    /** Holds the Android views of AndroidView nodes, so they are attached to this window. */
    val interopRoot: FrameLayout by lazy { FrameLayout(this).also { setContentView(it) } }

    private val resultCallbacks = HashMap<Int, (Int, Intent?) -> Unit>()
    private var nextRequestCode = 0x100

    fun registerForResult(callback: (Int, Intent?) -> Unit): Int {
        val code = nextRequestCode++
        resultCallbacks[code] = callback
        return code
    }

    fun unregisterForResult(requestCode: Int) {
        resultCallbacks.remove(requestCode)
    }

    /** Back handlers added by BackHandler; the newest one that handles back (returns true) wins. */
    val backCallbacks = ArrayList<() -> Boolean>()

    @Deprecated("Deprecated in Android")
    override fun onBackPressed() {
        if (backCallbacks.asReversed().none { it() }) @Suppress("DEPRECATION") super.onBackPressed()
    }

    @Deprecated("Deprecated in Android")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val callback = resultCallbacks[requestCode]
        if (callback != null) callback(resultCode, data) else super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        composeScene?.close()
        composeScene = null
        super.onDestroy()
    }
}
