// Stand-in for the device's camera (CameraX, androidx.camera.*): the camera "sees" the picture
// file set here. ImageCapture writes it as the photo (JPEG) and ImageAnalysis feeds it as frames.
// The default is the plain placeholder image shipped as stubs/camera/placeholder.png.
package androidx.camera.core

import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

object CameraStandIn {
    @Volatile
    var picture: File = placeholder()

    private var cachedKey: String? = null
    private var cachedImage: BufferedImage? = null

    private fun placeholder(): File {
        val file = File.createTempFile("camera_placeholder", ".png").apply { deleteOnExit() }
        CameraStandIn::class.java.getResourceAsStream("/camera/placeholder.png")!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file
    }

    /** The current picture as RGB pixels (re-read when the file or its content changes). */
    @Synchronized
    internal fun image(): BufferedImage {
        val file = picture
        val key = "${file.absolutePath}:${file.lastModified()}:${file.length()}"
        cachedImage?.takeIf { key == cachedKey }?.let { return it }
        val read = ImageIO.read(file) ?: throw java.io.IOException("Not an image: $file")
        val rgb = BufferedImage(read.width, read.height, BufferedImage.TYPE_INT_RGB)
        rgb.createGraphics().apply { drawImage(read, 0, 0, java.awt.Color.WHITE, null); dispose() }
        cachedKey = key
        cachedImage = rgb
        return rgb
    }
}
