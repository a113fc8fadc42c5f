package com.ellebex.app.workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ellebex.app.helpers.SMSHelper;
import com.ellebex.app.helpers.SharedPreferenceHelper;

/**
 * WorkManager worker that sends a single SMS via SMSHelper.
 */
public class SmsSendWorker extends Worker {
    private static final String TAG = "SmsSendWorker";

    public SmsSendWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data inputData = getInputData();

        String smsId = inputData.getString("sms_id");
        String recipient = inputData.getString("recipient");
        String message = inputData.getString("message");
        int simSubscriptionId = inputData.getInt("sim_subscription_id", -1);

        if (smsId == null || recipient == null || message == null) {
            Log.e(TAG, "Missing required data: smsId=" + smsId + ", recipient=" + recipient);
            return Result.failure();
        }

        Log.i(TAG, "Sending SMS: smsId=" + smsId + ", to=" + recipient + ", sim=" + simSubscriptionId);

        // Apply the configured send delay before sending
        int sendDelay = SharedPreferenceHelper.getInt(getApplicationContext(),
                "sms_send_delay_ms", 500);
        if (sendDelay > 0) {
            try {
                Thread.sleep(sendDelay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Log.w(TAG, "Send delay interrupted");
            }
        }

        // Attempt to send the SMS via the appropriate SIM slot
        boolean sent;
        if (simSubscriptionId > 0) {
            sent = SMSHelper.sendSMSFromSpecificSim(recipient, message, simSubscriptionId, smsId, getApplicationContext());
        } else {
            sent = SMSHelper.sendSMS(recipient, message, smsId, getApplicationContext());
        }

        if (sent) {
            Log.i(TAG, "SMS send initiated successfully: " + smsId);
            return Result.success();
        } else {
            Log.e(TAG, "SMS send failed for: " + smsId);

            // Retry on failure up to 3 times
            if (getRunAttemptCount() < 3) {
                return Result.retry();
            }
            return Result.failure();
        }
    }
}
