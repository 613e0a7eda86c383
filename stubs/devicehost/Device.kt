// Stand-in for the Android device: runs the app (RiderOneApplication + MainActivity, built by
// Robolectric) and plays the screen, the touch panel and the system around it. Each frame advances
// the main looper's clock by the real time passed and renders the top activity's Compose scene.
// Used by the launcher (typed commands) and by the tests.
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package devicehost

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.camera.core.CameraStandIn
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.example.riderone.MainActivity
import org.jetbrains.skia.EncodedImageFormat
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

class Device {
    private val stack = ArrayList<ActivityController<out Activity>>()
    private var lastFrame = System.nanoTime()
    private var toastsSeen = 0
    private val toasts = ArrayList<String>()
    val printed = ArrayList<String>()

    val app: Context get() = RuntimeEnvironment.getApplication()
    val top: Activity get() = stack.last().get()

    /** True once the app's last activity has finished (the rider left the app). */
    val closed: Boolean get() = stack.size == 1 && top.isFinishing

    /** Keeps the app's storage (its data folder) in [dir], so that it outlives this start, as on a phone. */
    fun keepStorage(dir: File): Device {
        val data = File(app.applicationInfo.dataDir)
        data.deleteRecursively()
        java.nio.file.Files.createSymbolicLink(data.toPath(), dir.apply { mkdirs() }.absoluteFile.toPath())
        return this
    }

    fun launch(): Device {
        stack += Robolectric.buildActivity(MainActivity::class.java).setup()
        frame()
        return this
    }

    /** Advances the clock by the real time passed, runs what is due, renders, and plays the system. */
    fun frame() {
        val now = System.nanoTime()
        // The clock moves at least 1 ms each frame, even when less real time has passed. Over many
        // quick frames the app's uptime clock can therefore run ahead of the wall clock, whereas
        // on a phone it keeps pace with real time.
        val elapsed = (now - lastFrame).coerceAtLeast(1_000_000)
        lastFrame = now
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(elapsed))
        (top as? ComponentActivity)?.composeScene?.render(SystemClock.uptimeMillis() * 1_000_000)?.close()
        shadowOf(Looper.getMainLooper()).idle()
        collectToasts()
        followActivities()
        followServices()
    }

    private val services = HashMap<String, ServiceController<out Service>>()

    /** Runs the services the app starts (created once, a command per start) and stops them. */
    private fun followServices() {
        val shadowApp = shadowOf(RuntimeEnvironment.getApplication())
        generateSequence { shadowApp.nextStartedService }.forEach { intent ->
            val name = intent.component?.className ?: return@forEach
            val controller = services.getOrPut(name) {
                Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), intent).create()
            }
            // The start id passed here is the number of services now held, so repeated starts of
            // one service can share an id. Android gives each start request of a service a new,
            // rising id.
            controller.withIntent(intent).startCommand(0, services.size)
        }
        generateSequence { shadowApp.nextStoppedService }.forEach { intent -> services.remove(intent.component?.className)?.destroy() }
        services.entries.removeAll { (_, c) -> shadowOf(c.get()).isStoppedBySelf.also { if (it) c.destroy() } }
    }

    fun waitMs(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            frame()
            Thread.sleep(15)
        }
        frame()
    }

    /** Waits up to [timeoutMs], frame by frame, for [ok]. */
    fun waitUntil(timeoutMs: Long = 15_000, ok: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            frame()
            if (ok()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Waits up to [timeoutMs] for [text] to be on screen. */
    fun waitFor(text: String, timeoutMs: Long = 15_000): Boolean = waitUntil(timeoutMs) { findNode(text) != null }

    private fun collectToasts() {
        val count = ShadowToast.shownToastCount()
        if (count > toastsSeen) {
            toastsSeen = count
            // Only the latest toast's text is kept. When several toasts are shown between two
            // frames, all but the last are lost, while Android shows each one in turn.
            ShadowToast.getTextOfLatestToast()?.let { toasts += it }
        }
    }

    private fun followActivities() {
        // An activity of this app that the app starts is created and shown on top; another app's
        // intent is printed. A finished activity hands its result back to the one below.
        val current = top
        val shadow = shadowOf(current)
        val forResults = generateSequence { shadow.nextStartedActivityForResult }.toList()
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .filter { intent -> forResults.none { it.intent === intent } }.toList()
        for ((intent, forResult) in forResults.map { it.intent to it } + started.map { it to null }) {
            val component = intent.resolveActivity(app.packageManager)
            if (component != null && component.packageName == app.packageName) {
                val cls = Class.forName(component.className).asSubclass(Activity::class.java)
                val controller = Robolectric.buildActivity(cls, intent)
                stack += controller
                // The activity below is neither paused nor stopped when this one is pushed on top
                // of it. Android pauses it, and stops it once it is covered.
                controller.setup()
                if (forResult != null) pendingResults[controller.get()] = current to forResult.intent
            } else {
                val line = "[intent] ${intent.action ?: ""} ${intent.data ?: ""} ${intent.type ?: ""}".trim() +
                    (intent.extras?.keySet()?.joinToString(prefix = " extras=") { it } ?: "")
                printed += line
                println(line)
            }
        }
        while (stack.size > 1 && top.isFinishing) {
            val finished = stack.removeAt(stack.size - 1)
            val result = pendingResults.remove(finished.get())
            val resultCode = shadowOf(finished.get()).resultCode
            val data = shadowOf(finished.get()).resultIntent
            // The finished activity is destroyed before the one below resumes, and its result
            // arrives after that resume. Android resumes the lower activity before stopping and
            // destroying the upper one, and delivers onActivityResult just before onResume.
            finished.pause().stop().destroy()
            stack.last().resume()
            if (result != null) shadowOf(result.first).receiveResult(result.second, resultCode, data)
        }
    }

    private val pendingResults = HashMap<Activity, Pair<Activity, Intent>>()

    private fun nodes(): List<SemanticsNode> {
        val scene = (top as? ComponentActivity)?.composeScene ?: return emptyList()
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            out += n
            n.children.forEach(::walk)
        }
        scene.semanticsOwners.forEach { walk(it.rootSemanticsNode) }
        return out
    }

    private fun SemanticsNode.texts(): List<String> {
        val c = config
        return (c.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) } ?: emptyList()) +
            (c.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            (c.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())
    }

    /** The texts on screen, top to bottom. */
    fun screenTexts(): List<String> = nodes()
        .sortedWith(compareBy({ it.boundsInRoot.top.toInt() / 8 }, { it.boundsInRoot.left }))
        .flatMap { it.texts() }
        .filter { it.isNotBlank() }

    fun findNode(text: String): SemanticsNode? {
        val all = nodes().filter { !it.boundsInRoot.isEmpty }
        return all.lastOrNull { n -> n.texts().any { it == text } }
            ?: all.lastOrNull { n -> n.texts().any { it.contains(text, ignoreCase = true) } }
    }

    fun tap(text: String) {
        val node = findNode(text) ?: throw IllegalArgumentException("Nothing on screen reads \"$text\"")
        tapAt(node.boundsInRoot.center)
    }

    fun tapAt(at: Offset) {
        val scene = (top as ComponentActivity).composeScene!!
        scene.sendPointerEvent(PointerEventType.Press, at, type = PointerType.Touch)
        frame()
        scene.sendPointerEvent(PointerEventType.Release, at, type = PointerType.Touch)
        frame()
    }

    /** Types into the text field whose label, placeholder or content reads [label]. */
    fun type(label: String, text: String) {
        val fields = nodes().filter { SemanticsActions.SetText in it.config }
        val field = fields.firstOrNull { f -> f.texts().any { it.equals(label, ignoreCase = true) } }
            ?: fields.firstOrNull { f -> f.texts().any { it.contains(label, ignoreCase = true) } }
            ?: throw IllegalArgumentException("No text field reads \"$label\"")
        // The whole text is set in one action that replaces the field's content, rather than being
        // committed piece by piece as a keyboard does.
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        frame()
    }

    /** Drags up or down the middle of the screen, or right from the element that reads [text]. */
    fun swipe(direction: String, text: String = "") {
        val from = when (direction) {
            "up" -> Offset(360f, 1200f)
            "down" -> Offset(360f, 400f)
            else -> (findNode(text) ?: throw IllegalArgumentException("Nothing on screen reads \"$text\"")).boundsInRoot.center
        }
        val to = when (direction) {
            "up" -> Offset(360f, 400f)
            "down" -> Offset(360f, 1200f)
            else -> Offset(710f, from.y)
        }
        val scene = (top as ComponentActivity).composeScene!!
        scene.sendPointerEvent(PointerEventType.Press, from, type = PointerType.Touch)
        for (i in 1..10) {
            scene.sendPointerEvent(PointerEventType.Move, from + (to - from) * (i / 10f), type = PointerType.Touch)
            frame()
        }
        scene.sendPointerEvent(PointerEventType.Release, to, type = PointerType.Touch)
        frame()
    }

    @Suppress("DEPRECATION")
    fun back() {
        top.onBackPressed()
        frame()
    }

    /** Texts on screen and the toasts since the last call. */
    fun show(): String {
        val lines = screenTexts().map { "  $it" }.toMutableList()
        if (top !is ComponentActivity || (top as ComponentActivity).composeScene == null) {
            lines.add(0, "  (${top.javaClass.simpleName} shows no Compose content)")
        }
        toasts.forEach { lines += "  [toast] $it" }
        toasts.clear()
        return lines.joinToString("\n")
    }

    fun shot(file: File) {
        val scene = (top as ComponentActivity).composeScene!!
        scene.render(SystemClock.uptimeMillis() * 1_000_000).use { file.writeBytes(it.encodeToData(EncodedImageFormat.PNG)!!.bytes) }
    }

    fun grant(vararg permissions: String) {
        // Permissions are granted at once with no system prompt, unlike Android, where the user
        // grants a runtime permission through the system dialog. A name without a dot gets the
        // android.permission. prefix, so "camera" becomes android.permission.CAMERA.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            *permissions.map { if ('.' in it) it else "android.permission.${it.uppercase()}" }.toTypedArray()
        )
    }

    /** Gives the device a GPS fix; a [mock] one as a mock-location app gives it. */
    fun location(lat: Double, lon: Double, mock: Boolean = false) {
        val lm = app.getSystemService(LocationManager::class.java)
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            // Accuracy is fixed at 5 m, and the same fix becomes the last known location of both
            // the GPS and the network provider. On a phone each provider reports its own fixes.
            latitude = lat; longitude = lon; accuracy = 5f; isMock = mock
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix)
        shadowOf(lm).simulateLocation(fix)
        frame()
    }

    fun gps(on: Boolean) {
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setLocationEnabled(on)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on)
        app.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
        app.sendBroadcast(Intent(LocationManager.MODE_CHANGED_ACTION))
        frame()
    }

    fun network(on: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setDefaultNetworkActive(on)
        if (on) {
            // Turning the network on always reports a connected Wi-Fi network, while a phone may
            // be on mobile data instead.
            shadowOf(cm).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                    android.net.NetworkInfo.State.CONNECTED
                )
            )
        } else {
            shadowOf(cm).setActiveNetworkInfo(null)
        }
        @Suppress("DEPRECATION")
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        frame()
    }

    fun developerOptions(on: Boolean) {
        Settings.Global.putInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, if (on) 1 else 0)
        frame()
    }

    fun camera(file: File) {
        CameraStandIn.picture = file
    }

    fun close() {
        services.values.forEach { it.destroy() }
        services.clear()
        while (stack.isNotEmpty()) stack.removeAt(stack.size - 1).pause().stop().destroy()
    }
}
