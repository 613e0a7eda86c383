/*
 * Declares the Retrofit client contract for the rider app's server. Each suspend method POSTs one
 * request object to its own PHP endpoint and returns the parsed reply object. Retrofit builds the
 * implementation at runtime from these annotations and joins each path to the base URL of
 * whichever Retrofit instance creates it, so nothing here holds state or requires calls in a set
 * order. Every JSON call serializes its @Body with that instance's converter, while the selfie
 * upload sends a multipart form instead. Two endpoint pairs share the same request and response
 * classes.
 */
package com.example.riderone.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Callers see only the method name, and the server script appears only in the annotation. Renaming
 * a method leaves the wire traffic unchanged, but editing a path string changes which script is
 * hit.
 */
interface RiderAuthApi {
    /**
     * The path has no leading slash, so it resolves relative to the base URL. A path starting with
     * a slash would resolve from the host root and drop any path segment of the base URL.
     */
    @POST("riderone_app_login.php")
    suspend fun login(@Body body: RiderLoginRequest): RiderLoginResponse

    /**
     * The body is turned into JSON by the converter the Retrofit instance was built with. Where a
     * DTO carries Gson's SerializedName, that annotation sets the JSON key, not the Kotlin
     * property name.
     */
    @POST("riderone_app_logout.php")
    suspend fun logout(@Body body: RiderLogoutRequest): RiderLogoutResponse

    /**
     * These methods are suspend functions that return the body type directly. A non-2xx reply
     * therefore throws HttpException and a transport failure throws IOException instead of
     * returning, so callers must catch around each call.
     */
    @POST("riderone_session_heartbeat.php")
    suspend fun sessionHeartbeat(@Body body: SessionHeartbeatRequest): SessionHeartbeatResponse

    /**
     * Because the return type is non-null, a 2xx reply with an empty or JSON-null body makes
     * Retrofit throw rather than hand back null.
     */
    @POST("riderone_app_attendance_check.php")
    suspend fun checkTodayAttendance(@Body body: AttendanceCheckRequest): AttendanceCheckResponse

    @POST("riderone_app_attendance_punch_in.php")
    suspend fun punchIn(@Body body: PunchInRequest): PunchInResponse

    @POST("riderone_app_attendance_punch_out.php")
    suspend fun punchOut(@Body body: PunchOutRequest): PunchOutResponse

    @POST("riderone_app_location.php")
    suspend fun sendLocation(@Body body: LocationPingRequest): LocationPingResponse

    /**
     * This takes one batch object rather than the per-ping LocationPingRequest used by
     * sendLocation, so the whole batch succeeds or fails as a single HTTP call.
     */
    @POST("riderone_app_travel_track_batch.php")
    suspend fun sendTravelTrackBatch(@Body body: TravelTrackBatchRequest): TravelTrackBatchResponse

    @POST("riderone_app_duty_hideout_report.php")
    suspend fun reportDutyHideout(@Body body: DutyHideoutReportRequest): DutyHideoutReportResponse

    @POST("riderone_app_mark_visit.php")
    suspend fun submitMarkVisit(@Body body: MarkVisitRequest): MarkVisitResponse

    @POST("riderone_app_pending_orders.php")
    suspend fun getPendingOrderAssignments(@Body body: PendingOrderAssignmentsRequest): PendingOrderAssignmentsResponse

    @POST("riderone_app_pending_order_details.php")
    suspend fun getPendingOrderDetails(@Body body: PendingOrderDetailsRequest): PendingOrderDetailsResponse

    @POST("riderone_app_order_item_status_update.php")
    suspend fun updateOrderItemStatus(@Body body: OrderItemStatusUpdateRequest): OrderItemStatusUpdateResponse

    @POST("riderone_app_submit_payment.php")
    suspend fun submitPayment(@Body body: SubmitPaymentRequest): SubmitPaymentResponse

    /**
     * The request and response classes are shared with createUpiSettle, so any field change here
     * also changes what that other endpoint sends and parses.
     */
    @POST("riderone_app_create_company_upi_settlement.php")
    suspend fun createCompanyUpiSettlement(@Body body: CreateCompanyUpiSettlementRequest): CreateCompanyUpiSettlementResponse

    @POST("riderone_app_company_upi_settlement_status.php")
    suspend fun getCompanyUpiSettlementStatus(@Body body: CompanyUpiSettlementStatusRequest): CompanyUpiSettlementStatusResponse

    /**
     * This posts to a different script than createCompanyUpiSettlement but uses identical types,
     * so both replies must fit CreateCompanyUpiSettlementResponse.
     */
    @POST("riderone_upi_settle.php")
    suspend fun createUpiSettle(@Body body: CreateCompanyUpiSettlementRequest): CreateCompanyUpiSettlementResponse

    @POST("riderone_upi_settle_status.php")
    suspend fun getUpiSettleStatus(@Body body: CompanyUpiSettlementStatusRequest): CompanyUpiSettlementStatusResponse

    @POST("riderone_app_cash_wallet_summary.php")
    suspend fun getCashWalletSummary(@Body body: CashWalletSummaryRequest): CashWalletSummaryResponse

    @POST("riderone_app_generate_cash_transfer_qr.php")
    suspend fun generateCashTransferQr(@Body body: GenerateCashTransferQrRequest): GenerateCashTransferQrResponse

    @POST("riderone_app_generate_return_transfer_qr.php")
    suspend fun generateReturnTransferQr(@Body body: GenerateReturnTransferQrRequest): GenerateReturnTransferQrResponse

    @POST("riderone_app_transfer_cash_by_qr.php")
    suspend fun transferCashByQr(@Body body: TransferCashByQrRequest): TransferCashByQrResponse

    @POST("riderone_app_transfer_return_pickup.php")
    suspend fun transferReturnPickup(@Body body: TransferReturnPickupRequest): TransferReturnPickupResponse

    @POST("riderone_app_create_company_cashfree_settlement.php")
    suspend fun createCompanyCashfreeSettlement(@Body body: CreateCompanyCashfreeSettlementRequest): CreateCompanyCashfreeSettlementResponse

    @POST("riderone_app_confirm_company_cashfree_settlement.php")
    suspend fun confirmCompanyCashfreeSettlement(@Body body: ConfirmCompanyCashfreeSettlementRequest): ConfirmCompanyCashfreeSettlementResponse

    @POST("riderone_app_cashfree_create_payment_link.php")
    suspend fun createCashfreePaymentLink(@Body body: CashfreeCreatePaymentLinkRequest): CashfreeCreatePaymentLinkResponse

    @POST("riderone_app_start_link_watcher.php")
    suspend fun startLinkWatcher(@Body body: StartLinkWatcherRequest): StartLinkWatcherResponse

    @POST("riderone_app_check_link_payment_status.php")
    suspend fun checkLinkPaymentStatus(@Body body: CheckLinkPaymentStatusRequest): CheckLinkPaymentStatusResponse

    @POST("riderone_app_cashfree_create_order.php")
    suspend fun createCashfreeOrder(@Body body: CashfreeCreateOrderRequest): CashfreeCreateOrderResponse

    @POST("riderone_app_create_dynamic_payment_qr.php")
    suspend fun createDynamicPaymentQr(@Body body: DynamicPaymentQrRequest): DynamicPaymentQrResponse

    @POST("riderone_app_search_customers.php")
    suspend fun searchCustomers(@Body body: CustomerSearchRequest): CustomerSearchResponse

    @POST("riderone_app_bulk_return_handover.php")
    suspend fun bulkReturnHandover(@Body body: BulkReturnHandoverRequest): BulkReturnHandoverResponse

    @POST("riderone_app_attendance_monthly.php")
    suspend fun getMonthlyAttendance(@Body body: HrProMonthlyAttendanceRequest): HrProMonthlyAttendanceResponse

    @POST("riderone_app_leave_balance.php")
    suspend fun getLeaveBalance(@Body body: HrProLeaveBalanceRequest): HrProLeaveBalanceResponse

    @POST("riderone_app_leave_apply.php")
    suspend fun applyLeave(@Body body: HrProLeaveApplyRequest): HrProLeaveApplyResponse

    @POST("riderone_app_application_status.php")
    suspend fun getApplicationStatuses(@Body body: HrProApplicationStatusRequest): HrProApplicationStatusResponse

    @POST("riderone_app_regularization_submit.php")
    suspend fun submitRegularization(@Body body: HrProRegularizationRequest): HrProRegularizationResponse

    @POST("riderone_app_reimbursement_submit.php")
    suspend fun submitReimbursement(@Body body: HrProReimbursementRequest): HrProReimbursementResponse

    @POST("riderone_app_employee_profile.php")
    suspend fun getEmployeeProfile(@Body body: RiderEmployeeProfileRequest): RiderEmployeeProfileResponse

    @POST("riderone_app_face_enroll.php")
    suspend fun enrollFace(@Body body: FaceEnrollRequest): FaceEnrollResponse

    @Multipart
    @POST("riderone_app_upload_selfie.php")
    suspend fun uploadSelfie(
        @Part selfie: MultipartBody.Part,
        @Part("employee_id") employeeId: RequestBody,
        @Part("token") token: RequestBody,
        @Part("purpose") purpose: RequestBody
    ): UploadSelfieResponse

    @POST("riderone_app_face_enrollment_status.php")
    suspend fun getFaceEnrollmentStatus(@Body body: FaceEnrollmentStatusRequest): FaceEnrollmentStatusResponse

    @POST("riderone_app_warehouse_handover_scan.php")
    suspend fun warehouseHandoverScan(@Body body: WarehouseHandoverScanRequest): WarehouseHandoverScanResponse

    @POST("riderone_app_announcements.php")
    suspend fun getAnnouncements(@Body body: AnnouncementListRequest): AnnouncementListResponse

    @POST("riderone_app_announcement_mark_read.php")
    suspend fun markAnnouncementRead(@Body body: AnnouncementMarkReadRequest): AnnouncementMarkReadResponse

    @POST("riderone_app_foc_order_list.php")
    suspend fun getFocOrderList(@Body body: FocOrderListRequest): FocOrderListResponse

    @POST("riderone_app_foc_order_detail.php")
    suspend fun getFocOrderDetail(@Body body: FocOrderDetailRequest): FocOrderDetailResponse

    @POST("riderone_app_foc_mark_received.php")
    suspend fun markFocOrderReceived(@Body body: FocMarkReceivedRequest): FocMarkReceivedResponse

    @POST("riderone_app_cash_transfer_history.php")
    suspend fun getCashTransferHistory(@Body body: CashTransferHistoryRequest): CashTransferHistoryResponse

    /**
     * As with the other lookups, any parameters travel in the posted AppUpdateConfigRequest body,
     * not in the URL.
     */
    @POST("riderone_app_update_config.php")
    suspend fun getAppUpdateConfig(@Body body: AppUpdateConfigRequest): AppUpdateConfigResponse
}
