package com.ellebex.app.data.api

import com.ellebex.app.ApiResponse
import com.ellebex.app.data.model.Heartbeat
import com.ellebex.app.data.model.Message
import com.ellebex.app.data.model.MessageStatusUpdate
import com.ellebex.app.data.model.SimCard
import com.ellebex.app.data.models.UpdateMessageStatusRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Paths are relative to the base URL given to ApiClient.initialize; every reply is the common
 * ApiResponse envelope, with the payload in data.
 */
interface ApiService {

    @GET("devices/{deviceId}/messages/pending")
    suspend fun getPendingMessages(@Path("deviceId") deviceId: String): Response<ApiResponse<List<Message>>>

    @GET("sims")
    suspend fun getAllSims(): Response<ApiResponse<List<SimCard>>>

    @GET("sims/{id}")
    suspend fun getSimById(@Path("id") simId: Int): Response<ApiResponse<SimCard>>

    @PUT("messages/{id}/status")
    suspend fun updateMessageStatus(
        @Path("id") messageId: String,
        @Body statusUpdate: MessageStatusUpdate
    ): Response<ApiResponse<Any>>

    /**
     * The message id travels in the body rather than in the path.
     */
    @POST("messages/status")
    suspend fun updateMessageStatus(@Body request: UpdateMessageStatusRequest): Response<ApiResponse<Any>>

    @POST("devices/{deviceId}/heartbeat")
    suspend fun sendHeartbeat(
        @Path("deviceId") deviceId: String,
        @Body heartbeat: Heartbeat
    ): Response<ApiResponse<Any>>
}
