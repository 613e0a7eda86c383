// Stand-in for the Cashfree Android PG SDK's CFException (the SDK is not served here).
package com.cashfree.pg.core.api.exception

class CFException(message: String?) : Exception(message)
