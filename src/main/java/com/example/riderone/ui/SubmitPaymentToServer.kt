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
    // The two flags are independent: both or neither may be true, and each gates only its own
    // fields. The method is lowercased with the default locale, so results can differ on some
    // locales, such as Turkish dotted i.
    return RiderApiService.api.submitPayment(
        SubmitPaymentRequest(
            riderId = riderId,
            token = token,
            customerId = customer.id,
            customerCode = customer.customerId,
            customerName = customer.customerName,
            paymentMethod = selectedPaymentMethod.value.lowercase(Locale.getDefault()),
            paymentType = if (isOnlineModeRequired) "Online" else null,
            onlinePaymentGateway = if (isOnlineModeRequired) "cashfree" else null,
            cashfreeTxnId = if (isOnlineModeRequired) cashfreeOrderId else null,
            paidAmount = amount,
            receivedBy = if (isCashMode) riderName else null,
            cashCollectionMode = if (isCashMode) {
                // Only the exact, case-sensitive value "full" selects pay_full_amount. Anything
                // else becomes custom_amount_pay.
                if (cashAmountOption.value == "full") {
                    "pay_full_amount"
                } else {
                    "custom_amount_pay"
                }
            } else null
        )
    )
}
