/*
 * Sends the customer's two identifiers and the amount to the shared API client and returns the QR
 * response unchanged.
 */
package com.example.riderone.ui

import com.example.riderone.api.CustomerSearchItemDto
import com.example.riderone.api.DynamicPaymentQrRequest
import com.example.riderone.api.DynamicPaymentQrResponse
import com.example.riderone.api.RiderApiService

// Requests a dynamic payment QR code for the customer and amount
suspend fun fetchDynamicPaymentQr(riderId: String, token: String, customer: CustomerSearchItemDto, amount: Double): DynamicPaymentQrResponse {
    // amount travels as paidAmount; timeoutSeconds 15 and maxRetries 1 are fixed here, so callers
    // cannot change them.
    return RiderApiService.api.createDynamicPaymentQr(
        DynamicPaymentQrRequest(
            riderId = riderId,
            token = token,
            customerId = customer.id,
            customerCode = customer.customerId,
            paidAmount = amount,
            timeoutSeconds = 15,
            maxRetries = 1
        )
    )
}
