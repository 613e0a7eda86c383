/*
 * Sends one leave application through RiderApiService.api.applyLeave, built from the given fields,
 * and returns the reply.
 */
package com.example.riderone.ui

import androidx.compose.runtime.MutableState

import com.example.riderone.api.HrProLeaveApplyRequest
import com.example.riderone.api.HrProLeaveApplyResponse
import com.example.riderone.api.RiderApiService

internal suspend fun applyLeaveRequest(
    riderId: String,
    token: String,
    leaveTypeForRequest: String,
    cleanFromDate: String,
    cleanToDate: String,
    cleanReason: String,
    forceConfirmDeduction: Boolean,
    confirmDeduction: MutableState<Boolean>
): HrProLeaveApplyResponse {
    // Sends true for the deduction flag if the caller passes true or confirmDeduction already
    // holds true; only both false sends false.
    return RiderApiService.api.applyLeave(
        HrProLeaveApplyRequest(
            riderId,
            token,
            leaveTypeForRequest,
            cleanFromDate,
            cleanToDate,
            cleanReason,
            forceConfirmDeduction || confirmDeduction.value
        )
    )
}
