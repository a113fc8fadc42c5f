package com.ellebex.app.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ellebex.app.dtos.ReceiveSmsInput;
import com.ellebex.app.helpers.SharedPreferenceHelper;
import com.ellebex.app.services.ApiManager;
import com.ellebex.app.services.ApiService;

import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit2.Response;

/**
 * WorkManager worker that forwards received SMS messages to the backend server.
 */
public class SMSReceivedWorker extends Worker {
    private static final String TAG = "SMSReceivedWorker";

    public SMSReceivedWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data inputData = getInputData();

        String sender = inputData.getString("sender");
        String message = inputData.getString("message");
        String receivedAt = inputData.getString("received_at");
        int simSubscriptionId = inputData.getInt("sim_subscription_id", -1);
        int simSlotIndex = inputData.getInt("sim_slot_index", -1);

        if (sender == null || message == null) {
            Log.e(TAG, "Missing required data: sender=" + sender);
            return Result.failure();
        }

        Context context = getApplicationContext();
        String apiKey = SharedPreferenceHelper.getString(context, "api_key", "");
        String deviceId = SharedPreferenceHelper.getString(context, "device_id", "");

        if (apiKey.isEmpty() || deviceId.isEmpty()) {
            Log.e(TAG, "App not configured: missing API key or device ID");
            return Result.failure();
        }

        ReceiveSmsInput input = new ReceiveSmsInput(
                sender, message, receivedAt, simSubscriptionId, simSlotIndex);

        try {
            ApiService apiService = ApiManager.getService(context);
            Response<Void> response = apiService.receiveSms(apiKey, deviceId, input).execute();

            if (response.isSuccessful()) {
                Log.i(TAG, "Received SMS forwarded to server: from=" + sender);
                return Result.success();
            } else {
                Log.e(TAG, "Server returned error " + response.code() + " for received SMS from " + sender);
                if (response.code() >= 500 && getRunAttemptCount() < 3) {
                    return Result.retry();
                }
                return Result.failure();
            }
        } catch (UnknownHostException | ConnectException e) {
            Log.w(TAG, "Network error forwarding SMS, will retry: " + e.getMessage());
            if (getRunAttemptCount() < 5) {
                return Result.retry();
            }
            return Result.failure();
        } catch (Exception e) {
            Log.e(TAG, "Failed to forward received SMS to server", e);
            if (getRunAttemptCount() < 3) {
                return Result.retry();
            }
            return Result.failure();
        }
    }
}
