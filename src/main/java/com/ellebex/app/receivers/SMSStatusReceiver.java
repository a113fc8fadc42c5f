/*
 * Turns the outcome of an outgoing SMS send or delivery broadcast into a status record and hands
 * it to a background job. The message ID comes from an intent extra, and the action decides
 * whether the result code is read as a send or a delivery outcome. A successful send also bumps a
 * per-day counter in shared preferences, the same keys StickyNotificationService reads. Status,
 * error code and a UTC timestamp become input data for SMSStatusUpdateWorker.
 */
package com.ellebex.app.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.ellebex.app.helpers.SharedPreferenceHelper;
import com.ellebex.app.workers.SMSStatusUpdateWorker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SMSStatusReceiver extends BroadcastReceiver {
    private static final String TAG = "SMSStatusReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are dropped before any extra is read.
        if (intent == null || intent.getAction() == null) return;

        // Without an ID the status cannot be tied to a message, so nothing is enqueued.
        String smsId = intent.getStringExtra("extra_sms_id");
        if (smsId == null || smsId.isEmpty()) {
            Log.w(TAG, "Received status broadcast with no SMS ID");
            return;
        }

        String action = intent.getAction();
        String status;
        // Stays 0 on success; on failure it carries the raw result code unchanged for the worker.
        int errorCode = 0;

        if ("com.ellebex.app.SMS_SENT".equals(action)) {
            // RESULT_OK here means the send succeeded; every other code is treated as a failure.
            int resultCode = getResultCode();
            switch (resultCode) {
                case Activity.RESULT_OK:
                    status = "SENT";
                    Log.i(TAG, "SMS sent successfully: " + smsId);
                    // Only successful sends are counted, not deliveries, so each message adds to
                    // the daily total at most once.
                    incrementSentCounter(context);
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    status = "FAILED";
                    errorCode = resultCode;
                    Log.e(TAG, "SMS send failed (generic): " + smsId);
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    status = "FAILED";
                    errorCode = resultCode;
                    Log.e(TAG, "SMS send failed (no service): " + smsId);
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    status = "FAILED";
                    errorCode = resultCode;
                    Log.e(TAG, "SMS send failed (null PDU): " + smsId);
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    status = "FAILED";
                    errorCode = resultCode;
                    Log.e(TAG, "SMS send failed (radio off): " + smsId);
                    break;
                // Any code not listed above still maps to FAILED, with its number kept in
                // errorCode and the log.
                default:
                    status = "FAILED";
                    errorCode = resultCode;
                    Log.e(TAG, "SMS send failed (code " + resultCode + "): " + smsId);
                    break;
            }
        } else if ("com.ellebex.app.SMS_DELIVERED".equals(action)) {
            int resultCode = getResultCode();
            // Delivery reports only distinguish OK from anything else.
            if (resultCode == Activity.RESULT_OK) {
                status = "DELIVERED";
                Log.i(TAG, "SMS delivered: " + smsId);
            } else {
                status = "FAILED";
                errorCode = resultCode;
                Log.e(TAG, "SMS delivery failed (code " + resultCode + "): " + smsId);
            }
        } else {
            Log.w(TAG, "Unknown action: " + action);
            return;
        }

        // Formats in UTC with a literal Z and millisecond precision, so 14:05:07.042 UTC gives a
        // time part of T14:05:07.042Z.
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String updatedAt = isoFormat.format(new Date());

        // Enqueue WorkManager job to report status to backend
        Data inputData = new Data.Builder()
                .putString("sms_id", smsId)
                .putString("status", status)
                .putInt("error_code", errorCode)
                .putString("updated_at", updatedAt)
                .build();

        OneTimeWorkRequest statusWork = new OneTimeWorkRequest.Builder(SMSStatusUpdateWorker.class)
                .setInputData(inputData)
                .addTag("sms_status_update")
                .build();

        // The unique name joins ID and status, so SENT and DELIVERED reports for one message are
        // queued separately, while a repeat of the same status replaces the pending job.
        WorkManager.getInstance(context).enqueueUniqueWork(
                "sms_status_update_" + smsId + "_" + status,
                ExistingWorkPolicy.REPLACE,
                statusWork
        );
    }

    /**
     * Resets the counter on the first send of a new day, using the device's default time zone
     * rather than UTC. On a date mismatch, including the empty default on first run, it writes 1,
     * not 0, because this call is itself the first send of the day: stored count 37 from yesterday
     * becomes 1 with today's date.
     */
    private void incrementSentCounter(Context context) {
        // Track daily message count
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String storedDate = SharedPreferenceHelper.getString(context, "messages_sent_date", "");
        if (!today.equals(storedDate)) {
            SharedPreferenceHelper.setInt(context, "messages_sent_today", 1);
            SharedPreferenceHelper.setString(context, "messages_sent_date", today);
        } else {
            SharedPreferenceHelper.incrementInt(context, "messages_sent_today");
        }
    }
}
