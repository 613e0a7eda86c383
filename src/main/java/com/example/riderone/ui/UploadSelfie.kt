/*
 * Uploads a selfie as a multipart request. The image goes as a JPEG part named selfie under the
 * file's own name, and the rider id, token and purpose go as plain-text parts.
 */
package com.example.riderone.ui

import com.example.riderone.api.RiderApiService
import com.example.riderone.api.UploadSelfieResponse
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun uploadSelfie(
    selfieFile: File,
    riderId: String,
    token: String,
    purpose: String = "punch_out"
): UploadSelfieResponse {
    val requestBody = selfieFile.asRequestBody("image/jpeg".toMediaTypeOrNull())
    val imagePart = MultipartBody.Part.createFormData("selfie", selfieFile.name, requestBody)

    // The other fields go as plain-text parts; purpose tags the upload (punch-out unless given).
    return RiderApiService.api.uploadSelfie(
        selfie = imagePart,
        employeeId = riderId.toRequestBody("text/plain".toMediaType()),
        token = token.toRequestBody("text/plain".toMediaType()),
        purpose = purpose.toRequestBody("text/plain".toMediaType())
    )
}
