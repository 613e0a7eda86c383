// Stand-in for the Cashfree Android PG SDK's CFCheckoutResponseCallback (the SDK is not served here).
package com.cashfree.pg.core.api.callback

import com.cashfree.pg.core.api.utils.CFErrorResponse

interface CFCheckoutResponseCallback {
    fun onPaymentVerify(orderID: String)
    fun onPaymentFailure(cfErrorResponse: CFErrorResponse, orderID: String)
}
