package com.ellebex.app.helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsManager;
import android.util.Log;

import com.ellebex.app.receivers.SMSStatusReceiver;

import java.util.ArrayList;

/**
 * Starts an SMS send. The outcome arrives later as SMS_SENT / SMS_DELIVERED broadcasts to
 * SMSStatusReceiver, each carrying the SMS ID in "extra_sms_id".
 */
public final class SMSHelper {
    private static final String TAG = "SMSHelper";
    private static final String ACTION_SMS_SENT = "com.ellebex.app.SMS_SENT";
    private static final String ACTION_SMS_DELIVERED = "com.ellebex.app.SMS_DELIVERED";
    private static final String EXTRA_SMS_ID = "extra_sms_id";

    private SMSHelper() {
    }

    /**
     * Sends through the default SMS subscription. Returns true once the send has been handed to
     * the system, false if that failed.
     */
    public static boolean sendSMS(String recipient, String message, String smsId, Context context) {
        try {
            SmsManager smsManager;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                smsManager = context.getSystemService(SmsManager.class);
            } else {
                smsManager = SmsManager.getDefault();
            }
            return send(smsManager, recipient, message, smsId, context);
        } catch (Exception e) {
            Log.e(TAG, "Failed to send SMS " + smsId, e);
            return false;
        }
    }

    /**
     * Sends through the SIM with the given subscription ID.
     */
    public static boolean sendSMSFromSpecificSim(String recipient, String message, int subscriptionId,
                                                 String smsId, Context context) {
        try {
            SmsManager smsManager;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                smsManager = context.getSystemService(SmsManager.class)
                        .createForSubscriptionId(subscriptionId);
            } else {
                smsManager = SmsManager.getSmsManagerForSubscriptionId(subscriptionId);
            }
            return send(smsManager, recipient, message, smsId, context);
        } catch (Exception e) {
            Log.e(TAG, "Failed to send SMS " + smsId + " from subscription " + subscriptionId, e);
            return false;
        }
    }

    private static boolean send(SmsManager smsManager, String recipient, String message, String smsId,
                                Context context) {
        // Request codes derive from the SMS ID, so each SMS gets its own pair of PendingIntents
        // (equal intents with one request code would share one PendingIntent and its extras);
        // the parity keeps the sent and delivered intents apart.
        int base = smsId.hashCode() * 2;
        PendingIntent sentIntent = statusIntent(context, ACTION_SMS_SENT, smsId, base);
        PendingIntent deliveredIntent = statusIntent(context, ACTION_SMS_DELIVERED, smsId, base + 1);

        ArrayList<String> parts = smsManager.divideMessage(message);
        if (parts.size() > 1) {
            // Only the last part reports, so one SMS gives one sent and one delivered broadcast.
            ArrayList<PendingIntent> sentIntents = new ArrayList<>();
            ArrayList<PendingIntent> deliveredIntents = new ArrayList<>();
            for (int i = 0; i < parts.size(); i++) {
                boolean last = i == parts.size() - 1;
                sentIntents.add(last ? sentIntent : null);
                deliveredIntents.add(last ? deliveredIntent : null);
            }
            smsManager.sendMultipartTextMessage(recipient, null, parts, sentIntents, deliveredIntents);
            Log.i(TAG, "Multipart SMS (" + parts.size() + " parts) handed over: " + smsId);
        } else {
            smsManager.sendTextMessage(recipient, null, message, sentIntent, deliveredIntent);
            Log.i(TAG, "SMS handed over: " + smsId);
        }
        return true;
    }

    private static PendingIntent statusIntent(Context context, String action, String smsId, int requestCode) {
        Intent intent = new Intent(action);
        intent.setClass(context, SMSStatusReceiver.class);
        intent.putExtra(EXTRA_SMS_ID, smsId);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
