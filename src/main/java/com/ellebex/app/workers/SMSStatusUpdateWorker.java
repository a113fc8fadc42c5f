package com.ellebex.app.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ellebex.app.dtos.SmsStatusInput;
import com.ellebex.app.dtos.SmsStatusItem;
import com.ellebex.app.helpers.SharedPreferenceHelper;
import com.ellebex.app.services.ApiManager;
import com.ellebex.app.services.ApiService;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * WorkManager worker that reports SMS send/delivery status back to the backend.
 */
public class SMSStatusUpdateWorker extends Worker {
    private static final String TAG = "SMSStatusUpdateWorker";

    public SMSStatusUpdateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data inputData = getInputData();

        String smsId = inputData.getString("sms_id");
        String status = inputData.getString("status");
        int errorCode = inputData.getInt("error_code", 0);
        String updatedAt = inputData.getString("updated_at");

        if (smsId == null || status == null) {
            Log.e(TAG, "Missing required data: smsId=" + smsId + ", status=" + status);
            return Result.failure();
        }

        Context context = getApplicationContext();
        String apiKey = SharedPreferenceHelper.getString(context, "api_key", "");
        String deviceId = SharedPreferenceHelper.getString(context, "device_id", "");

        if (apiKey.isEmpty() || deviceId.isEmpty()) {
            Log.e(TAG, "App not configured: missing API key or device ID");
            return Result.failure();
        }

        SmsStatusItem statusItem = new SmsStatusItem(smsId, status, errorCode, updatedAt);
        List<SmsStatusItem> statusList = new ArrayList<>();
        statusList.add(statusItem);
        SmsStatusInput input = new SmsStatusInput(statusList);

        try {
            ApiService apiService = ApiManager.getService(context);
            Response<Void> response = apiService.updateSmsStatus(apiKey, deviceId, input).execute();

            if (response.isSuccessful()) {
                Log.i(TAG, "SMS status updated: smsId=" + smsId + ", status=" + status);
                return Result.success();
            } else {
                Log.e(TAG, "Server returned error " + response.code() + " for status update: smsId=" + smsId);
                if (response.code() >= 500 && getRunAttemptCount() < 3) {
                    return Result.retry();
                }
                return Result.failure();
            }
        } catch (UnknownHostException | ConnectException e) {
            Log.w(TAG, "Network error updating SMS status, will retry: " + e.getMessage());
            if (getRunAttemptCount() < 5) {
                return Result.retry();
            }
            return Result.failure();
        } catch (Exception e) {
            Log.e(TAG, "Failed to update SMS status", e);
            if (getRunAttemptCount() < 3) {
                return Result.retry();
            }
            return Result.failure();
        }
    }
}
