/*
 * Declares the phone-auth endpoints and builds one shared Retrofit client for them, with 20-second
 * connect, read and write timeouts. Each request passes through an interceptor that reads the
 * token from RiderAuthManager, which returns null until savePhoneAuthSession has run in this
 * process.
 */
package com.example.riderone

import com.example.riderone.api.RiderLoginResponse
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** Phone-OTP sign-in, on the same server as RiderApiService. */
interface PhoneAuthApi {
    @POST("auth/phone/send-otp")
    suspend fun sendPhoneOtp(@Body body: LoginRequest): SendOtpResponse

    @POST("auth/phone/verify-otp")
    suspend fun verifyPhoneOtp(@Body body: VerifyOtpRequest): VerifyOtpResponse

    /** The signed-in rider, for the bearer token saved after verification. */
    @GET("auth/me")
    suspend fun getMe(): RiderLoginResponse

    @POST("auth/report-exit")
    suspend fun reportExit(@Body body: ReportExitRequest): ReportExitResponse
}

object RetrofitClient {
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val token = RiderAuthManager.getPhoneAuthToken()
            // With no token, or a blank one, the request goes out unchanged, so no empty Bearer
            // header is sent.
            val request = if (token.isNullOrBlank()) chain.request()
            else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
            chain.proceed(request)
        }
        .build()

    val instance: PhoneAuthApi = Retrofit.Builder()
        .baseUrl(BuildConfig.API_BASE_URL)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(PhoneAuthApi::class.java)
}
