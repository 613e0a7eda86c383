/*
 * Turns the chosen payment method, mode flags and cash option into one submit request and returns
 * the API client's response; the two MutableState holders are only read, never written.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableState
import com.example.riderone.api.CustomerSearchItemDto
import com.example.riderone.api.RiderApiService
import com.example.riderone.api.SubmitPaymentRequest
import com.example.riderone.api.SubmitPaymentResponse
import java.util.Locale

// Submits the collected payment; online fields are set only in online mode, cash fields only in cash mode
suspend fun submitPaymentToServer(
    riderId: String,
    token: String,
    customer: CustomerSearchItemDto,
    isOnlineModeRequired: Boolean,
    cashfreeOrderId: String?,
    amount: Double,
    isCashMode: Boolean,
    riderName: String?,
    selectedPaymentMethod: MutableState<String>,
    cashAmountOption: MutableState<String>
): SubmitPaymentResponse {
    // paymentMode is the selected method lowercased with the default locale, e.g. "Cash" becomes
    // "cash"; the two flags are independent, so if both are true the request carries online and
    // cash fields together.
    return RiderApiService.api.submitPayment(
        SubmitPaymentRequest(
            employeeId = riderId,
            token = token,
            customerRowId = customer.id,
            customerId = customer.customerId,
            customerName = customer.customerName,
            paymentMode = selectedPaymentMethod.value.lowercase(Locale.getDefault()),
            onlineMode = if (isOnlineModeRequired) "Online" else null,
            onlineGateway = if (isOnlineModeRequired) "cashfree" else null,
            cashfreeOrderId = if (isOnlineModeRequired) cashfreeOrderId else null,
            paymentAmount = amount,
            collectorName = if (isCashMode) riderName else null,
            cashAmountOption = if (isCashMode) {
                // Any cashAmountOption other than exactly "full", including "Full", maps to
                // custom_amount_pay.
                if (cashAmountOption.value == "full") {
                    "pay_full_amount"
                } else {
                    "custom_amount_pay"
                }
            } else null
        )
    )
}
