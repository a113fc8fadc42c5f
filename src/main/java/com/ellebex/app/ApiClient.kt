package com.ellebex.app

import com.google.gson.Gson
import java.io.IOException
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Talks to the gateway server at prefs.serverUrl. Every call after pairing carries the stored
 * gateway uuid and token. Each call gives the server's reply, also for an error status whose body
 * is the usual envelope, or the failure that kept it from arriving.
 */
class ApiClient(private val prefs: PreferencesManager) {

    private interface GatewayApi {
        @POST("api/gateway/register")
        suspend fun register(@Body body: RegisterRequest): Response<ApiResponse<Any>>

        @POST("api/gateway/heartbeat")
        suspend fun heartbeat(@Body body: HeartbeatRequest): Response<ApiResponse<Any>>

        @GET("api/gateway/jobs")
        suspend fun jobs(@Query("limit") limit: Int): Response<ApiResponse<Any>>

        @POST("api/gateway/result")
        suspend fun result(@Body body: ResultRequest): Response<ApiResponse<Any>>
    }

    private val gson = Gson()
    private val httpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .header("X-Gateway-UUID", prefs.gatewayUuid)
                    .header("X-Gateway-Token", prefs.gatewayToken)
                    .build()
            )
        }
        .build()
    private var api: GatewayApi? = null
    private var apiUrl = ""

    /**
     * Built again only when the stored server URL has changed since the last call.
     */
    private fun api(): GatewayApi {
        val url = prefs.serverUrl + "/"
        return api?.takeIf { apiUrl == url } ?: Retrofit.Builder()
            .baseUrl(url)
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(GatewayApi::class.java)
            .also { api = it; apiUrl = url }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun call(block: suspend GatewayApi.() -> Response<ApiResponse<Any>>): Result<ApiResponse<Any>> = try {
        val response = api().block()
        val body = response.body() ?: response.errorBody()?.string()?.let {
            runCatching { gson.fromJson(it, ApiResponse::class.java) as ApiResponse<Any>? }.getOrNull()
        }
        if (body != null) Result.success(body) else Result.failure(IOException("Server replied HTTP ${response.code()}"))
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * On success the issued uuid and token are stored and the gateway counts as connected.
     */
    suspend fun registerGateway(request: RegisterRequest): Result<ApiResponse<Any>> =
        call { register(request) }.onSuccess { response ->
            if (response.success) {
                prefs.gatewayUuid = response.gatewayUuid ?: ""
                prefs.gatewayToken = response.gatewayToken ?: ""
                prefs.isConnected = true
            }
        }

    suspend fun sendHeartbeat(request: HeartbeatRequest): Result<ApiResponse<Any>> = call { heartbeat(request) }

    suspend fun fetchJobs(limit: Int): Result<ApiResponse<Any>> = call { jobs(limit) }

    suspend fun reportResult(request: ResultRequest): Result<ApiResponse<Any>> = call { result(request) }
}
