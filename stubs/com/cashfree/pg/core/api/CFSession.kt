// Stand-in for the Cashfree Android PG SDK's CFSession (the SDK is not served here).
package com.cashfree.pg.core.api

class CFSession private constructor(
    val environment: Environment,
    val orderId: String,
    val paymentSessionID: String,
) {
    enum class Environment { SANDBOX, PRODUCTION }

    class CFSessionBuilder {
        private var environment = Environment.SANDBOX
        private var orderId = ""
        private var paymentSessionID = ""

        fun setEnvironment(environment: Environment) = apply { this.environment = environment }
        fun setOrderId(orderId: String) = apply { this.orderId = orderId }
        fun setPaymentSessionID(paymentSessionID: String) = apply { this.paymentSessionID = paymentSessionID }
        /**
         * build checks nothing here and fills unset ids with empty strings, unlike the Cashfree
         * SDK, whose build can throw CFException.
         */
        fun build() = CFSession(environment, orderId, paymentSessionID)
    }
}
