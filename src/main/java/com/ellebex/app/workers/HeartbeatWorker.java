package com.ellebex.app.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ellebex.app.HeartbeatRequest;
import com.ellebex.app.helpers.HeartbeatHelper;
import com.ellebex.app.helpers.SharedPreferenceHelper;
import com.ellebex.app.services.ApiManager;
import com.ellebex.app.services.ApiService;

import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit2.Response;

/**
 * WorkManager worker that sends device heartbeat telemetry to the server.
 */
public class HeartbeatWorker extends Worker {
    private static final String TAG = "HeartbeatWorker";

    public HeartbeatWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();

        // Check if app is configured
        if (!SharedPreferenceHelper.getBoolean(context, "is_configured", false)) {
            Log.w(TAG, "App not configured, skipping heartbeat");
            return Result.success();
        }

        String apiKey = SharedPreferenceHelper.getString(context, "api_key", "");
        String deviceId = SharedPreferenceHelper.getString(context, "device_id", "");

        if (apiKey.isEmpty() || deviceId.isEmpty()) {
            Log.e(TAG, "Missing API key or device ID");
            return Result.failure();
        }

        try {
            // Collect telemetry
            HeartbeatRequest input = HeartbeatHelper.collectTelemetry(context);

            // Send heartbeat
            ApiService api = ApiManager.getService(context);
            Response<Void> response = api.heartbeat(apiKey, deviceId, input).execute();

            if (response.isSuccessful()) {
                // Update last heartbeat time
                SharedPreferenceHelper.setLong(context, "last_heartbeat_time",
                        System.currentTimeMillis());

                Log.i(TAG, "Heartbeat sent successfully. Battery: " + input.getBatteryLevel() +
                        "%, Network: " + input.getNetworkType());
                return Result.success();
            } else {
                Log.e(TAG, "Heartbeat failed with status " + response.code());
                // Retry on server errors (5xx)
                if (response.code() >= 500 && getRunAttemptCount() < 3) {
                    return Result.retry();
                }
                return Result.failure();
            }
        } catch (UnknownHostException | ConnectException e) {
            Log.w(TAG, "Network error during heartbeat, will retry: " + e.getMessage());
            if (getRunAttemptCount() < 5) {
                return Result.retry();
            }
            return Result.failure();
        } catch (Exception e) {
            Log.e(TAG, "Heartbeat failed with exception", e);
            if (getRunAttemptCount() < 3) {
                return Result.retry();
            }
            return Result.failure();
        }
    }
}
