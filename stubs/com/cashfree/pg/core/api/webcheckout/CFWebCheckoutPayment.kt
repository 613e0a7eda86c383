// Stand-in for the Cashfree Android PG SDK's CFWebCheckoutPayment (the SDK is not served here).
package com.cashfree.pg.core.api.webcheckout

import com.cashfree.pg.core.api.CFSession
import com.cashfree.pg.core.api.exception.CFException

class CFWebCheckoutPayment private constructor(val session: CFSession, val theme: CFWebCheckoutTheme?) {
    class CFWebCheckoutPaymentBuilder {
        private var session: CFSession? = null
        private var theme: CFWebCheckoutTheme? = null

        fun setSession(session: CFSession) = apply { this.session = session }
        fun setCFWebCheckoutUITheme(theme: CFWebCheckoutTheme) = apply { this.theme = theme }
        fun build() = CFWebCheckoutPayment(session ?: throw CFException("session is missing"), theme)
    }
}
