/*
 * Creates a uniquely named JPEG temp file in the app's cache directory.
 */
package com.example.riderone.ui

import android.content.Context

import java.io.File

internal fun createPunchInFile(context: Context): File {
    return File.createTempFile("punch_in_", ".jpg", context.cacheDir)
}
