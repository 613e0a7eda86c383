// Stand-in for the Cashfree Android PG SDK's CFErrorResponse (the SDK is not served here).
package com.cashfree.pg.core.api.utils

class CFErrorResponse(val message: String?)
