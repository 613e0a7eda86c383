/*
 * Reports a failed upload, using the server message or a generic fallback; the fallback applies
 * only when the message is null, not when it is blank.
 */
package com.example.riderone.ui

import com.example.riderone.api.UploadSelfieResponse

internal fun reportUploadFailure(
    onResult: (Boolean, Boolean, String?) -> Unit,
    uploadResponse: UploadSelfieResponse 
) {
    onResult(false, false, uploadResponse.message ?: "Upload failed")
}
