package com.ellebex.app.data.api

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the one Retrofit service; apiService stays null until initialize is called, and a later
 * initialize replaces it with a client for the new URL and key.
 */
object ApiClient {

    var apiService: ApiService? = null
        private set

    fun initialize(baseUrl: String, apiKey: String) {
        // Every request carries the API key in the x-api-key header.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("x-api-key", apiKey).build())
            }
            .build()

        apiService = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
