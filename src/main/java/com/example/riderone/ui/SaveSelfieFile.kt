/*
 * Writes a bitmap as a quality-85 JPEG to a new, uniquely named temp file in the app cache and
 * returns that file.
 */
package com.example.riderone.ui

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

suspend fun saveSelfieFile(
    context: Context,
    bitmap: Bitmap
): File {
    val file = File.createTempFile("punch_out_", ".jpg", context.cacheDir)
    FileOutputStream(file).use { output ->
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output)
        output.flush()
    }
    return file
}
