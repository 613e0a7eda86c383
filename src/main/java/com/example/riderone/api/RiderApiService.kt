/*
 * Builds a single RiderAuthApi when the object is first used. It runs over one OkHttp client, and
 * every call it makes shares that client's timeouts.
 */
package com.example.riderone.api

import com.example.riderone.BuildConfig
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The one Retrofit client of the app, on BuildConfig.API_BASE_URL (which ends in "/"). */
object RiderApiService {
    /**
     * Connect, read and write each time out after 20 seconds; a call that exceeds any of them
     * fails with an exception.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .build()

    /**
     * Gson converts request bodies and responses using their SerializedName keys.
     */
    val api: RiderAuthApi = Retrofit.Builder()
        .baseUrl(BuildConfig.API_BASE_URL)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(RiderAuthApi::class.java)
}
