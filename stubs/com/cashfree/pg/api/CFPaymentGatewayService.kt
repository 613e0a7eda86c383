// Stand-in for the Cashfree Android PG SDK's CFPaymentGatewayService (the SDK is not served here).
// A payment stand-in: doPayment never takes money and reports the payment as not completed.
package com.cashfree.pg.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback
import com.cashfree.pg.core.api.utils.CFErrorResponse
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutPayment

class CFPaymentGatewayService private constructor() {
    private var callback: CFCheckoutResponseCallback? = null

    fun setCheckoutCallback(callback: CFCheckoutResponseCallback) {
        this.callback = callback
    }

    /** Answers the callback set by then on the main looper, as the SDK does once its checkout page closes. */
    fun doPayment(context: Context, payment: CFWebCheckoutPayment) {
        val orderId = payment.session.orderId
        Handler(Looper.getMainLooper()).post { callback?.onPaymentFailure(CFErrorResponse("Payment not completed"), orderId) }
    }

    companion object {
        private val instance = CFPaymentGatewayService()

        @JvmStatic
        fun getInstance(): CFPaymentGatewayService = instance
    }
}
