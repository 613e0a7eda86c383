// Stand-in for CameraX's ImageProxy (a camera device): one YUV_420_888 frame of the picture the
// stand-in camera sees; plane 0 holds the real luminance of every pixel, planes 1 and 2 neutral
// chroma.
package androidx.camera.core

import java.nio.ByteBuffer

interface ImageProxy : AutoCloseable {
    val width: Int
    val height: Int
    val format: Int
    val planes: Array<PlaneProxy>

    interface PlaneProxy {
        val rowStride: Int
        val pixelStride: Int
        val buffer: ByteBuffer
    }
}

internal class StandInFrame(
    override val width: Int,
    override val height: Int,
    private val luminance: ByteArray,
    private val onClose: () -> Unit,
) : ImageProxy {
    override val format: Int = android.graphics.ImageFormat.YUV_420_888

    override val planes: Array<ImageProxy.PlaneProxy> = run {
        val chroma = ByteArray(((width + 1) / 2) * ((height + 1) / 2)) { 128.toByte() }
        arrayOf(plane(luminance, width), plane(chroma, (width + 1) / 2), plane(chroma, (width + 1) / 2))
    }

    private fun plane(bytes: ByteArray, stride: Int) = object : ImageProxy.PlaneProxy {
        override val rowStride = stride
        override val pixelStride = 1
        override val buffer: ByteBuffer get() = ByteBuffer.wrap(bytes).asReadOnlyBuffer()
    }

    override fun close() = onClose()
}
