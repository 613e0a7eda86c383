/*
 * Builds one payment-link request from the rider credentials, the customer record and an optional
 * phone, and returns the API client's response as is.
 */
package com.example.riderone.ui

import com.example.riderone.api.CashfreeCreatePaymentLinkRequest
import com.example.riderone.api.CashfreeCreatePaymentLinkResponse
import com.example.riderone.api.CustomerSearchItemDto
import com.example.riderone.api.RiderApiService

// Creates a Cashfree payment link, sent to the target phone or else the customer's mobile
suspend fun fetchCashfreePaymentLink(riderId: String, token: String, customer: CustomerSearchItemDto, targetPhone: String?, amount: Double): CashfreeCreatePaymentLinkResponse {
    // A null targetPhone falls back to customer.mobile; any non-null value, blank or not, is sent
    // unchanged.
    return RiderApiService.api.createCashfreePaymentLink(
        CashfreeCreatePaymentLinkRequest(
            riderId = riderId,
            token = token,
            customerId = customer.id,
            customerCode = customer.customerId,
            customerName = customer.customerName,
            customerPhone = targetPhone ?: customer.mobile,
            amount = amount
        )
    )
}
