/*
 * Declares the Retrofit endpoints for the backend: registering a device, then heartbeats, SMS
 * status updates and received-SMS reports addressed by the device ID in the path. Every call sends
 * the API key in an x-api-key header.
 */
package com.ellebex.app.services;

import com.ellebex.app.ApiResponse;
import com.ellebex.app.dtos.DeviceResponse;
import com.ellebex.app.HeartbeatRequest;
import com.ellebex.app.dtos.ReceiveSmsInput;
import com.ellebex.app.dtos.RegisterDeviceInput;
import com.ellebex.app.dtos.SmsStatusInput;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {

    /**
     * Registration is the only call that needs no device ID and the only one that returns a body.
     */
    @POST("devices/register")
    Call<ApiResponse<DeviceResponse>> registerDevice(
            @Header("x-api-key") String apiKey,
            @Body RegisterDeviceInput body);

    @POST("devices/{id}/heartbeat")
    Call<Void> heartbeat(
            @Header("x-api-key") String apiKey,
            @Path("id") String deviceId,
            @Body HeartbeatRequest body);

    /**
     * Uses PATCH, unlike the other writes, which use POST.
     */
    @PATCH("devices/{id}/sms-status")
    Call<Void> updateSmsStatus(
            @Header("x-api-key") String apiKey,
            @Path("id") String deviceId,
            @Body SmsStatusInput body);

    @POST("devices/{id}/receive-sms")
    Call<Void> receiveSms(
            @Header("x-api-key") String apiKey,
            @Path("id") String deviceId,
            @Body ReceiveSmsInput body);
}
