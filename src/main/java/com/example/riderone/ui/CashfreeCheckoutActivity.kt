/*
 * Runs a Cashfree web checkout for an order passed in through intent extras and returns the
 * outcome to the launching activity as an activity result. onCreate reads the order id, payment
 * session id and environment, builds a session and a themed web checkout payment, registers this
 * activity as the checkout callback and starts the payment. The SDK then calls onPaymentVerify or
 * onPaymentFailure. Every outcome, including startup errors, finishes the activity with a result
 * intent carrying the success flag and either the order id or an error message.
 */
package com.example.riderone.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import com.cashfree.pg.api.CFPaymentGatewayService
import com.cashfree.pg.core.api.CFSession
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback
import com.cashfree.pg.core.api.exception.CFException
import com.cashfree.pg.core.api.utils.CFErrorResponse
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutPayment
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutTheme

class CashfreeCheckoutActivity : ComponentActivity(), CFCheckoutResponseCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty FrameLayout gives the activity a plain content view; the checkout itself is
        // started by doPayment further down.
        setContentView(FrameLayout(this))

        val orderId = intent.getStringExtra(EXTRA_ORDER_ID).orEmpty()
        val paymentSessionId = intent.getStringExtra(EXTRA_PAYMENT_SESSION_ID).orEmpty()
        val environmentName = intent.getStringExtra(EXTRA_ENVIRONMENT).orEmpty()
        // Only a case-insensitive match on PRODUCTION selects production, so a missing value or
        // any other text, such as "prod", falls back to sandbox.
        val environment = if (environmentName.uppercase() == "PRODUCTION") {
            CFSession.Environment.PRODUCTION
        } else {
            CFSession.Environment.SANDBOX
        }

        // A session cannot be built without both ids, so the activity finishes with
        // RESULT_CANCELED before the SDK is touched.
        if (orderId.isBlank() || paymentSessionId.isBlank()) {
            finishWithError("Invalid Cashfree checkout payload.")
            return
        }

        try {
            // The inner catch reports an unavailable gateway service with its own message,
            // separate from errors raised later during startup.
            val gatewayService = try {
                CFPaymentGatewayService.getInstance()
            } catch (throwable: Throwable) {
                finishWithError("Payment service unavailable: ${throwable.message}")
                return
            }
            // The callback is registered before doPayment so that the verify and failure calls
            // reach this activity.
            gatewayService.setCheckoutCallback(this)

            val session = CFSession.CFSessionBuilder()
                .setEnvironment(environment)
                .setOrderId(orderId)
                .setPaymentSessionID(paymentSessionId)
                .build()

            val checkoutTheme = CFWebCheckoutTheme.CFWebCheckoutThemeBuilder()
                .setNavigationBarBackgroundColor("#F97316")
                .setNavigationBarTextColor("#FFFFFF")
                .build()

            val payment = CFWebCheckoutPayment.CFWebCheckoutPaymentBuilder()
                .setSession(session)
                .setCFWebCheckoutUITheme(checkoutTheme)
                .build()

            gatewayService.doPayment(this, payment)
        } catch (exception: CFException) {
            finishWithError(exception.message ?: "Cashfree checkout failed to start.")
        } catch (throwable: Throwable) {
            finishWithError(throwable.message ?: "Cashfree checkout failed to start.")
        }
    }

    /**
     * On success the result is RESULT_OK, carrying the order id as the SDK reports it.
     */
    override fun onPaymentVerify(orderID: String) {
        setResult(
            Activity.RESULT_OK,
            Intent().apply {
                putExtra(EXTRA_SUCCESS, true)
                putExtra(EXTRA_ORDER_ID, orderID)
            }
        )
        finish()
    }

    /**
     * The order id is not passed back on failure; the result carries only the SDK's message, or a
     * default if that is null.
     */
    override fun onPaymentFailure(cfErrorResponse: CFErrorResponse, orderID: String) {
        finishWithError(cfErrorResponse.message ?: "Payment failed.")
    }

    /**
     * Shared exit for every failure path: it sets RESULT_CANCELED, a success flag of false and the
     * message, then finishes.
     */
    private fun finishWithError(message: String) {
        setResult(
            Activity.RESULT_CANCELED,
            Intent().apply {
                putExtra(EXTRA_SUCCESS, false)
                putExtra(EXTRA_ERROR_MESSAGE, message)
            }
        )
        finish()
    }

    /**
     * These keys are shared with the launching code, and EXTRA_ORDER_ID is used both for the input
     * and for the result.
     */
    companion object {
        const val EXTRA_ORDER_ID = "cashfree_order_id"
        const val EXTRA_PAYMENT_SESSION_ID = "cashfree_payment_session_id"
        const val EXTRA_ENVIRONMENT = "cashfree_environment"
        const val EXTRA_SUCCESS = "cashfree_success"
        const val EXTRA_ERROR_MESSAGE = "cashfree_error_message"
    }
}
