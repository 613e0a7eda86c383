/*
 * Checks a UPI settlement's status once on the IO dispatcher and maps the result onto the screen's
 * shared state holders. A paid, failed, canceled, cancelled or expired status clears the polling,
 * processing and busy flags and calls loadWallet. A created status starts pollUpiSettleStatus only
 * when polling is not already on.
 */
package com.example.riderone.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun pollCashTransferSettlement(
    appContext: Context,
    loadWallet: () -> Unit,
    pollUpiSettleStatus: (String) -> Unit,
    sid: String,
    riderId: String,
    token: String,
    settlementStatus: MutableState<String?>,
    wallet: MutableDoubleState,
    status: MutableState<String?>,
    settlementPolling: MutableState<Boolean>,
    settlementProcessing: MutableState<Boolean>,
    settlementBusy: MutableState<Boolean>
) {
    try {
        // The network call runs off the main thread, and any exception it throws is caught below
        // and leaves all state unchanged.
        val resp = withContext(Dispatchers.IO) {
            fetchUpiSettlementStatus(riderId, token, sid)
        }
        // An unsuccessful response changes no state.
        if (!resp.success) return
        // A null status becomes an empty string, which matches no branch, so only the empty status
        // is stored.
        val st = (resp.status ?: "").lowercase()
        settlementStatus.value = st
        when (st) {
            "paid" -> {
                // Falls back to the available balance, then to 0.0 when neither is present.
                wallet.doubleValue = resp.walletBalance ?: resp.availableWalletBalance ?: 0.0
                status.value = "Payment successful! Wallet has been settled."
                settlementPolling.value = false
                settlementProcessing.value = false
                settlementBusy.value = false
                Toast.makeText(appContext, "Settlement complete. Wallet zeroed.", Toast.LENGTH_SHORT).show()
                loadWallet()
            }
            "authorized" -> {
                status.value = "Payment is being processed by your bank. Please wait..."
            }
            "created" -> {
                status.value = "Waiting for payment... Tap Pay Online if you cancelled."
                // Starts pollUpiSettleStatus only when the polling flag is off, and sets the busy
                // and processing flags first.
                if (!settlementPolling.value) {
                    settlementBusy.value = true
                    settlementProcessing.value = true
                    pollUpiSettleStatus(sid)
                }
            }
            "failed", "canceled", "cancelled", "expired" -> {
                // Unlike the paid branch, a missing balance here leaves the wallet value as it
                // was.
                resp.walletBalance?.let { wallet.doubleValue = it }
                status.value = when (st) {
                    "expired" -> "Payment link expired. Tap Pay Online to try again."
                    "canceled", "cancelled" -> "Payment canceled. Tap Pay Online to try again."
                    else -> "Payment failed. Tap Pay Online to try again."
                }
                settlementPolling.value = false
                settlementProcessing.value = false
                settlementBusy.value = false
                loadWallet()
            }
            else -> Unit
        }
    } catch (e: Exception) {
        // Failed status checks are ignored.
    }
}
