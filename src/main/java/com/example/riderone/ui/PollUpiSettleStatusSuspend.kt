/*
 * Polls one UPI settlement id until it reaches a final status or the round limit runs out, writing
 * the results into shared Compose state. Each round waits, fetches on the IO dispatcher, then maps
 * the status to a user message and wallet balance. The paid, final-status and timeout exits clear
 * the polling, processing and busy flags and then call the wallet reload callback, which throws if
 * it is unset. An outside caller can stop polling by setting settlementPolling to false; the loop
 * then breaks at its next round without resetting anything.
 */
package com.example.riderone.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun pollUpiSettleStatus(
    appContext: Context,
    loadWallet: Ref.ObjectRef<(() -> Unit)?>,
    settlementPolling: MutableState<Boolean>,
    riderId: String,
    token: String,
    sid: String,
    settlementStatus: MutableState<String?>,
    wallet: MutableDoubleState,
    status: MutableState<String?>,
    settlementProcessing: MutableState<Boolean>,
    settlementBusy: MutableState<Boolean>
) {
    // "paid" is handled by its own branch first, so only failed, expired and cancelled reach the
    // final-status branch.
    val terminal = setOf("paid", "failed", "expired", "cancelled")
    settlementPolling.value = true
    // Checks every 5 seconds, at most 240 times, while polling is still enabled
    for (attempt in 1..240) {
        if (!settlementPolling.value) break
        // The wait comes before each fetch, so the first check is 5 seconds in and 240 rounds take
        // at least 20 minutes.
        delay(5.seconds)
        // A thrown fetch error or a null result skips the round without changing any state, and
        // the round still counts.
        val resp = try {
            withContext(Dispatchers.IO) { fetchUpiSettleStatus(riderId, token, sid) }
        } catch (e: Exception) {
            null
        } ?: continue

        try {
            if (!resp.success) continue
            // A null status becomes an empty string, which matches no branch and ends in the
            // checking message.
            val st = (resp.status ?: "").lowercase()
            settlementStatus.value = st

            if (st == "paid") {
                // Uses walletBalance first, then availableWalletBalance, and 0.0 when the server
                // sends neither.
                wallet.doubleValue =
                        resp.walletBalance
                                ?: resp.availableWalletBalance
                                ?: 0.0
                status.value = "Payment successful! Wallet has been settled."
                // The flags are cleared before the reload callback runs, so the reload sees the
                // settlement as finished.
                settlementPolling.value = false
                settlementProcessing.value = false
                settlementBusy.value = false
                Toast.makeText(appContext, "Settlement complete. Wallet zeroed.", Toast.LENGTH_SHORT).show()
                (loadWallet.element
                        ?: throw UninitializedPropertyAccessException("lateinit property loadWallet has not been initialized"))()
                return
            }

            if (st == "authorized") {
                status.value = "Payment is being processed by your bank. Please wait..."
                continue
            }

            if (st == "created") {
                status.value = "Waiting for payment... Tap Pay Online if you cancelled."
                // The wallet changes only when the server sends a balance.
                resp.walletBalance?.let { wallet.doubleValue = it }
                continue
            }

            if (st in terminal) {
                status.value =
                        when (st) {
                            "failed" -> "Payment failed. Tap Pay Online to try again."
                            "expired" -> "Payment link expired. Tap Pay Online to try again."
                            "cancelled" -> "Payment cancelled. Tap Pay Online to try again."
                            else -> resp.message ?: "Settlement $st."
                        }
                resp.walletBalance?.let { wallet.doubleValue = it }
                settlementPolling.value = false
                settlementProcessing.value = false
                settlementBusy.value = false
                (loadWallet.element
                        ?: throw UninitializedPropertyAccessException("lateinit property loadWallet has not been initialized"))()
                return
            }

            // Any unrecognised status shows the round count, so round 3 shows "(3)".
            status.value = "Checking payment status... (${attempt})"
        } catch (e: Exception) {
        }
    }

    // This is still true only after all 240 rounds end without a final status. An outside stop has
    // already set it false, so that case skips both this reset and the reload.
    if (settlementPolling.value) {
        settlementPolling.value = false
        settlementProcessing.value = false
        settlementBusy.value = false
        status.value = "Payment status unknown. Tap Pay Online to check or retry."
        (loadWallet.element
                ?: throw UninitializedPropertyAccessException("lateinit property loadWallet has not been initialized"))()
    }
}
