// Stand-in for CameraX's ImageAnalysis use case (a camera device): while bound to a started
// lifecycle owner with an analyzer set, the picture the stand-in camera sees is handed to the
// analyzer as a frame about every 300 ms, on the analyzer's executor. Like
// STRATEGY_KEEP_ONLY_LATEST, no new frame is produced until the previous one is closed.
package androidx.camera.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

class ImageAnalysis private constructor(val backpressureStrategy: Int) : UseCase() {

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    class Builder {
        private var strategy = STRATEGY_KEEP_ONLY_LATEST
        fun setBackpressureStrategy(strategy: Int): Builder = apply { this.strategy = strategy }
        fun build(): ImageAnalysis = ImageAnalysis(strategy)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var executor: Executor? = null
    private var analyzer: Analyzer? = null
    @Volatile
    private var frameOpen = false
    private var lumaSource: java.awt.image.BufferedImage? = null
    private var luma = ByteArray(0)

    private val tick = object : Runnable {
        override fun run() {
            feed()
            if (boundTo != null && analyzer != null) handler.postDelayed(this, FRAME_INTERVAL_MS)
        }
    }

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
        restart()
    }

    fun clearAnalyzer() {
        analyzer = null
        executor = null
        handler.removeCallbacks(tick)
    }

    override fun onBound() = restart()

    override fun onUnbound() {
        handler.removeCallbacks(tick)
    }

    private fun restart() {
        handler.removeCallbacks(tick)
        if (boundTo != null && analyzer != null) handler.postDelayed(tick, FRAME_INTERVAL_MS)
    }

    private fun feed() {
        val executor = executor ?: return
        val analyzer = analyzer ?: return
        if (!isActive || frameOpen) return
        val image = runCatching { CameraStandIn.image() }.getOrNull() ?: return
        if (image !== lumaSource) {
            val rgb = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
            luma = ByteArray(rgb.size) { i ->
                val p = rgb[i]
                ((((p shr 16) and 0xFF) * 299 + ((p shr 8) and 0xFF) * 587 + (p and 0xFF) * 114) / 1000).toByte()
            }
            lumaSource = image
        }
        frameOpen = true
        val frame = StandInFrame(image.width, image.height, luma) { frameOpen = false }
        try {
            executor.execute { analyzer.analyze(frame) }
        } catch (e: RejectedExecutionException) {
            // The analyzer's executor was shut down: no more frames.
            frameOpen = false
            clearAnalyzer()
        }
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
        const val STRATEGY_BLOCK_PRODUCER = 1
        private const val FRAME_INTERVAL_MS = 300L
    }
}
