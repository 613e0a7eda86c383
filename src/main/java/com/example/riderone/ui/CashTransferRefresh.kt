/*
 * Loads the rider's cash wallet and copies its balance, employee name and update time into Compose
 * state. It then checks whether the rider's latest settlement is still pending and, if so, resumes
 * polling for it. Both network calls run on the IO dispatcher, and the state writes happen back on
 * the caller's context. The settlement step runs only if the wallet step succeeded and no poll is
 * already active. A failed wallet load sets an error status and stops the whole refresh. The small
 * helpers only read or write the passed state holders.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import com.example.riderone.api.CashWalletSummaryRequest
import com.example.riderone.api.CashWalletSummaryResponse
import com.example.riderone.api.CompanyUpiSettlementStatusRequest
import com.example.riderone.api.CompanyUpiSettlementStatusResponse
import com.example.riderone.api.RiderApiService
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun fetchWalletSummary(riderId: String, token: String): CashWalletSummaryResponse =
    RiderApiService.api.getCashWalletSummary(CashWalletSummaryRequest(riderId, token))

// No settlement id: the server answers with the rider's latest settlement.
private suspend fun fetchSettlementStatus(riderId: String, token: String): CompanyUpiSettlementStatusResponse =
    RiderApiService.api.getCompanyUpiSettlementStatus(CompanyUpiSettlementStatusRequest(riderId, token))

private fun setStatus(state: MutableState<String?>, value: String?) { state.value = value }

private fun getStatus(state: MutableState<String?>): String? = state.value

private fun setWallet(state: MutableDoubleState, value: Double) { state.doubleValue = value }

private fun setEmployeeName(state: MutableState<String>, value: String) { state.value = value }

private fun setWalletUpdatedAt(state: MutableState<String>, value: String) { state.value = value }

private fun getSettlementPolling(state: MutableState<Boolean>): Boolean = state.value

private fun setSettlementId(state: MutableState<String?>, value: String?) { state.value = value }

private fun setSettlementStatus(state: MutableState<String?>, value: String?) { state.value = value }

private fun setSettlementBusy(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun setSettlementProcessing(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal suspend fun refreshCashTransfer(
    pollUpiSettleStatus: Ref.ObjectRef<(String) -> Unit>,
    riderId: String,
    token: String,
    walletState: MutableDoubleState,
    employeeNameState: MutableState<String>,
    walletUpdatedAtState: MutableState<String>,
    statusState: MutableState<String?>,
    settlementPollingState: MutableState<Boolean>,
    settlementIdState: MutableState<String?>,
    settlementStatusState: MutableState<String?>,
    settlementBusyState: MutableState<Boolean>,
    settlementProcessingState: MutableState<Boolean>,
) {
    try {
        val walletResponse = withContext(Dispatchers.IO) { fetchWalletSummary(riderId, token) }
        if (!walletResponse.success) {
            // A failed response returns before any wallet state changes and shows the server
            // message, or a fallback when the message is null.
            setStatus(statusState, walletResponse.message ?: "Unable to load wallet")
            return
        }
        // The gross balance wins. For example, gross null and balance 120.5 gives 120.5, and both
        // null gives 0.0.
        setWallet(walletState, walletResponse.cashWalletGrossBalance ?: walletResponse.cashWalletBalance ?: 0.0)
        setEmployeeName(employeeNameState, walletResponse.employeeName.orEmpty())
        setWalletUpdatedAt(walletUpdatedAtState, walletResponse.walletUpdatedAt.orEmpty())
        // A status mentioning processing or payment, such as those set below, is kept. Any other
        // status, for example "Unable to load wallet", is cleared.
        if (getStatus(statusState)?.contains("processing", ignoreCase = true) != true &&
            getStatus(statusState)?.contains("payment", ignoreCase = true) != true
        ) {
            setStatus(statusState, null)
        }
        // This skips the settlement lookup while a poll is already running, so the same settlement
        // is not picked up twice.
        if (getSettlementPolling(settlementPollingState)) return
    } catch (e: Exception) {
        // Any exception, including a network failure, shows the generic message, and the
        // settlement check is skipped.
        setStatus(statusState, "Unable to load wallet")
        return
    }

    try {
        val statusResponse = withContext(Dispatchers.IO) {
            fetchSettlementStatus(riderId, token)
        }
        if (!statusResponse.success) return
        // Lowercasing lets "AUTHORIZED" match. A null status becomes empty, which fails the set
        // check below.
        val status = statusResponse.status?.lowercase() ?: ""
        val sid = statusResponse.settlementId.orEmpty()
        // Only a non-blank id with status created or authorized resumes. A status like "paid"
        // returns and leaves the settlement state untouched.
        if (sid.isBlank() || !setOf("created", "authorized").contains(status)) return
        setSettlementId(settlementIdState, sid)
        setSettlementStatus(settlementStatusState, status)
        setSettlementBusy(settlementBusyState, true)
        setSettlementProcessing(settlementProcessingState, true)
        setStatus(
            statusState,
            if (status == "authorized") {
                "Payment is being processed by your bank. Please wait..."
            } else {
                "Waiting for payment confirmation..."
            },
        )
        // The callback is read from the Ref at this moment, so whatever function was last stored
        // in it is the one that runs.
        pollUpiSettleStatus.element(sid)
    } catch (e: Exception) {
        // A failed settlement lookup leaves the loaded wallet as it is.
    }
}
