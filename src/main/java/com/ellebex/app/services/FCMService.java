/*
 * Reacts to backend push messages and token changes by writing shared preferences or scheduling
 * WorkManager jobs. A data message is dropped if its payload is empty, the "gateway_enabled" flag
 * is false, or it has no type; otherwise it dispatches on the type. SEND_SMS payloads become input
 * for SmsSendWorker, HEARTBEAT_CHECK and token refreshes on a configured device enqueue
 * HeartbeatWorker, and UPDATE_CONFIG stores new settings. The service does no network or SMS work
 * itself; it only schedules it.
 */
package com.ellebex.app.services;

import android.util.Log;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ellebex.app.helpers.SharedPreferenceHelper;
import com.ellebex.app.workers.HeartbeatWorker;
import com.ellebex.app.workers.SmsSendWorker;

import java.util.Map;

/**
 * Handles Firebase Cloud Messaging (FCM) data messages from the backend.
 *
 * Message types:
 * - type: "SEND_SMS" → enqueue SMS send worker
 * - type: "HEARTBEAT_CHECK" → trigger immediate heartbeat
 * - type: "UPDATE_CONFIG" → update heartbeat interval, SMS delay, server URL
 */
public class FCMService extends FirebaseMessagingService {

    private static final String TAG = "FCMService";

    /**
     * Called when a new FCM token is generated.
     * We persist it locally.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i(TAG, "New FCM token received");
        // The token is stored whether or not the device is configured.
        SharedPreferenceHelper.setString(this, "fcm_token", token);

        // If already configured, trigger an immediate heartbeat
        boolean isConfigured = SharedPreferenceHelper.getBoolean(this, "is_configured", false);
        // An unconfigured device only stores the token; a heartbeat is scheduled once
        // "is_configured" is true.
        if (isConfigured) {
            triggerImmediateHeartbeat();
        }
    }

    /**
     * Called when an FCM message is received.
     * Only the data payload is processed.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();
        if (data.isEmpty()) {
            Log.w(TAG, "Received FCM message with no data payload");
            return;
        }

        // Check if gateway is enabled
        boolean gatewayEnabled = SharedPreferenceHelper.getBoolean(this, "gateway_enabled", true);
        if (!gatewayEnabled) {
            Log.w(TAG, "Gateway is disabled, ignoring FCM message");
            return;
        }

        String type = data.get("type");
        if (type == null) {
            Log.w(TAG, "FCM message missing 'type' field");
            return;
        }

        Log.i(TAG, "Received FCM message of type: " + type);

        // Unknown types are logged and otherwise ignored.
        switch (type) {
            case "SEND_SMS":
                handleSendSms(data);
                break;

            case "HEARTBEAT_CHECK":
                triggerImmediateHeartbeat();
                break;

            case "UPDATE_CONFIG":
                handleUpdateConfig(data);
                break;

            default:
                Log.w(TAG, "Unknown FCM message type: " + type);
                break;
        }
    }

    /**
     * Handle SEND_SMS: enqueue an SMS send job.
     * All SMS data comes from the FCM payload.
     */
    private void handleSendSms(Map<String, String> data) {
        String smsId = data.get("sms_id");
        String recipient = data.get("recipient");
        String message = data.get("message");
        String simSubIdStr = data.get("sim_subscription_id");

        // sim_subscription_id is optional, unlike these three fields; its absence is not an error.
        if (smsId == null || recipient == null || message == null) {
            Log.e(TAG, "SEND_SMS payload missing required fields: sms_id=" + smsId
                    + ", recipient=" + recipient);
            return;
        }

        // -1 is passed when the field is absent, empty or not a number; "abc" logs a warning and
        // the send still goes ahead with -1.
        int simSubId = -1;
        if (simSubIdStr != null && !simSubIdStr.isEmpty()) {
            try {
                simSubId = Integer.parseInt(simSubIdStr);
            } catch (NumberFormatException e) {
                Log.w(TAG, "Invalid sim_subscription_id: " + simSubIdStr);
            }
        }

        Data inputData = new Data.Builder()
                .putString("sms_id", smsId)
                .putString("recipient", recipient)
                .putString("message", message)
                .putInt("sim_subscription_id", simSubId)
                .build();

        OneTimeWorkRequest sendWork = new OneTimeWorkRequest.Builder(SmsSendWorker.class)
                .setInputData(inputData)
                .addTag("sms_send")
                .build();

        // KEEP with one name per sms_id means a repeated push for the same message is ignored
        // while the earlier send job has not finished.
        WorkManager.getInstance(this).enqueueUniqueWork(
                "sms_send_" + smsId,
                ExistingWorkPolicy.KEEP, // Don't replace if already queued
                sendWork
        );

        Log.i(TAG, "Enqueued SMS send: smsId=" + smsId + ", to=" + recipient);
    }

    /**
     * Trigger an immediate heartbeat via WorkManager.
     */
    private void triggerImmediateHeartbeat() {
        OneTimeWorkRequest heartbeatWork = new OneTimeWorkRequest.Builder(HeartbeatWorker.class)
                .addTag("immediate_heartbeat")
                .build();

        // One fixed name with REPLACE collapses bursts: a new trigger replaces a pending
        // heartbeat, so at most one immediate heartbeat is outstanding.
        WorkManager.getInstance(this).enqueueUniqueWork(
                "immediate_heartbeat",
                ExistingWorkPolicy.REPLACE,
                heartbeatWork
        );

        Log.i(TAG, "Triggered immediate heartbeat");
    }

    /**
     * Handle UPDATE_CONFIG: update local SharedPreferences with new config values.
     */
    private void handleUpdateConfig(Map<String, String> data) {
        // All three fields are optional and handled in order inside one try, so a non-numeric
        // heartbeat_interval throws before sms_send_delay and server_url are read, and those are
        // skipped for that message.
        try {
            String heartbeatInterval = data.get("heartbeat_interval");
            if (heartbeatInterval != null) {
                // Stored as parsed; "15" stores 15 minutes.
                int interval = Integer.parseInt(heartbeatInterval);
                SharedPreferenceHelper.setInt(this, "heartbeat_interval_minutes", interval);
                Log.i(TAG, "Updated heartbeat interval to " + interval + " minutes");
            }

            String smsSendDelay = data.get("sms_send_delay");
            if (smsSendDelay != null) {
                int delay = Integer.parseInt(smsSendDelay);
                SharedPreferenceHelper.setInt(this, "sms_send_delay_ms", delay);
                Log.i(TAG, "Updated SMS send delay to " + delay + " ms");
            }

            String serverUrl = data.get("server_url");
            if (serverUrl != null && !serverUrl.isEmpty()) {
                SharedPreferenceHelper.setString(this, "server_url", serverUrl);
                // The URL is saved before ApiManager.invalidate runs, so anything rebuilt
                // afterwards can read the new value.
                ApiManager.invalidate();
                Log.i(TAG, "Updated server URL to " + serverUrl);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to process UPDATE_CONFIG", e);
        }
    }
}
