/*
 * Scans QR codes with the back camera and draws QR codes as bitmaps, both through ZXing. QrScanner
 * binds a CameraX preview and an image analysis use case to the current lifecycle. Each analysis
 * frame goes through decodeQr on the caller's executor, and any decoded text is posted to the main
 * thread. The analyzer is installed in a DisposableEffect and is removed, together with the camera
 * binding, when that effect is disposed. qrCodeImageBitmap works the other way, encoding text into
 * a bit matrix and painting its dark runs onto a white ImageBitmap.
 */
package com.example.riderone.ui

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import java.util.concurrent.ExecutorService

/**
 * Back-camera preview that decodes QR codes from the analysis frames on [analyzerExecutor] and
 * hands each decoded text to [onQrDecoded] on the main thread.
 */
@Composable
internal fun QrScanner(
    analyzerExecutor: ExecutorService,
    onQrDecoded: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The analyzer is set once per effect, so it reads the newest callback through this state
    // rather than the lambda captured when it was installed.
    val currentOnQrDecoded by rememberUpdatedState(onQrDecoded)
    val preview = remember { Preview.Builder().build() }
    val analysis = remember {
        // With KEEP_ONLY_LATEST, frames that arrive during a decode are dropped and only the
        // newest one waits, so slow decoding never builds a queue.
        ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
    }

    DisposableEffect(analysis, analyzerExecutor) {
        val mainExecutor = ContextCompat.getMainExecutor(context)
        val reader = QRCodeReader()
        // use closes the frame once decoding returns or throws; under KEEP_ONLY_LATEST no further
        // frame is delivered until the current one is closed.
        analysis.setAnalyzer(analyzerExecutor) { image ->
            val text = image.use { decodeQr(reader, it) }
            // One main-thread post is made for every frame that decodes, so the caller may receive
            // the same text several times in a row.
            if (text != null) mainExecutor.execute { currentOnQrDecoded(text) }
        }
        onDispose {
            analysis.clearAnalyzer()
            // get() waits for the provider, and runCatching keeps any failure there out of
            // dispose. Only these two use cases are unbound.
            runCatching { ProcessCameraProvider.getInstance(context).get().unbind(preview, analysis) }
        }
    }

    AndroidView(
        factory = { ctx ->
            PreviewView(ctx).apply {
                preview.setSurfaceProvider(surfaceProvider)
                // post defers binding until after the factory returns. The camera then runs while
                // lifecycleOwner is at least started, and any bind failure is swallowed.
                post {
                    runCatching {
                        ProcessCameraProvider.getInstance(ctx).get()
                            .bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
                    }
                }
            }
        },
        modifier = modifier
    )
}

private val qrHints = mapOf(DecodeHintType.TRY_HARDER to true)

/** Decodes a QR code from the frame's luminance plane; null when none is found. */
private fun decodeQr(reader: QRCodeReader, image: ImageProxy): String? {
    val plane = image.planes[0]
    val buffer = plane.buffer
    val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
    // rowStride is given as the data width so that each row starts at its real offset, while the
    // crop keeps only the visible width. Example: with width 640 and rowStride 704, row y starts
    // at byte y*704 and only its first 640 bytes are used.
    val source = PlanarYUVLuminanceSource(
        bytes, plane.rowStride, image.height, 0, 0, image.width, image.height, false
    )
    return try {
        // Not-found, checksum and format errors all extend ReaderException, so a frame without a
        // readable code yields null.
        reader.decode(BinaryBitmap(HybridBinarizer(source)), qrHints).text
    } catch (e: ReaderException) {
        null
    } finally {
        reader.reset()
    }
}

/** The QR code of [text] as a black-on-white bitmap of about [sizePx] square, quiet zone included. */
internal fun qrCodeImageBitmap(text: String, sizePx: Int = 512): ImageBitmap {
    // ZXing makes the matrix at least sizePx wide and scales modules by a whole number. Example: a
    // 21-module code plus a 4-module quiet zone on each side is 29 modules; 512 / 29 gives 17 px
    // per module, so 493 px of code sit inside 512 px with 9 px of padding on the left.
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, sizePx, sizePx)
    val bitmap = ImageBitmap(matrix.width, matrix.height)
    val canvas = Canvas(bitmap)
    val dark = Paint().apply { color = Color.Black; isAntiAlias = false }
    // A new bitmap starts transparent, so the whole area is painted white first and only dark runs
    // are drawn over it.
    canvas.drawRect(0f, 0f, matrix.width.toFloat(), matrix.height.toFloat(), Paint().apply { color = Color.White })
    // One rectangle per run of dark pixels in a row.
    for (y in 0 until matrix.height) {
        var x = 0
        while (x < matrix.width) {
            if (!matrix[x, y]) {
                x++
                continue
            }
            // Example: a row reading ..###.# draws two one-pixel-high rectangles, from x 2 to 5
            // and from x 6 to 7.
            val start = x
            while (x < matrix.width && matrix[x, y]) x++
            canvas.drawRect(start.toFloat(), y.toFloat(), x.toFloat(), y + 1f, dark)
        }
    }
    return bitmap
}
