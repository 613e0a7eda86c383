/*
 * Maps the rider credentials and selected customer onto one create-order request and returns the
 * shared API client's response as is.
 */
package com.example.riderone.ui

import com.example.riderone.api.CashfreeCreateOrderRequest
import com.example.riderone.api.CashfreeCreateOrderResponse
import com.example.riderone.api.CustomerSearchItemDto
import com.example.riderone.api.RiderApiService

// Creates a Cashfree order for an online payment by the customer
suspend fun fetchCashfreeOrder(riderId: String, token: String, customer: CustomerSearchItemDto, amount: Double): CashfreeCreateOrderResponse {
    // The DTO's id goes out as customerId and its customerId as customerCode; paymentType is
    // always Online.
    return RiderApiService.api.createCashfreeOrder(
        CashfreeCreateOrderRequest(
            riderId = riderId,
            token = token,
            customerId = customer.id,
            customerCode = customer.customerId,
            customerName = customer.customerName,
            customerPhone = customer.mobile,
            amount = amount,
            paymentType = "Online"
        )
    )
}
