// Stand-in for the Cashfree Android PG SDK's CFWebCheckoutTheme (the SDK is not served here).
package com.cashfree.pg.core.api.webcheckout

class CFWebCheckoutTheme private constructor(
    val navigationBarBackgroundColor: String,
    val navigationBarTextColor: String,
) {
    class CFWebCheckoutThemeBuilder {
        private var background = ""
        private var text = ""

        fun setNavigationBarBackgroundColor(color: String) = apply { background = color }
        fun setNavigationBarTextColor(color: String) = apply { text = color }
        fun build() = CFWebCheckoutTheme(background, text)
    }
}
