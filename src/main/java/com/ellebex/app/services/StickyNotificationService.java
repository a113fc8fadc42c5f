/*
 * Runs a foreground service whose ongoing notification shows that the gateway is active, how many
 * messages were sent today and the time of the last heartbeat. onCreate prepares the channel and a
 * main-thread Handler; onStartCommand enters the foreground and starts a loop that rebuilds the
 * notification every minute while isRunning is true; onDestroy clears the flag and removes pending
 * callbacks. Counts and heartbeat time come from shared preferences, including the daily counter
 * that SMSStatusReceiver increments.
 */
package com.ellebex.app.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ellebex.app.R;
import com.ellebex.app.MainActivity;
import com.ellebex.app.helpers.SharedPreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StickyNotificationService extends Service {
    private static final String TAG = "StickyNotifService";
    /**
     * 60000 ms is one minute, matching the HH:mm precision of the heartbeat time shown.
     */
    private static final long UPDATE_INTERVAL_MS = 60000; // Update every minute

    private Handler handler;
    private Runnable updateRunnable;
    /**
     * Checked by the runnable before it reposts itself, so clearing it ends the loop.
     */
    private boolean isRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel that buildNotification posts to; creating an existing channel has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    "sms_gateway_foreground", "SMS Gateway", NotificationManager.IMPORTANCE_LOW));
        }
        handler = new Handler(Looper.getMainLooper());
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                if (isRunning) {
                    updateNotification();
                    handler.postDelayed(this, UPDATE_INTERVAL_MS);
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "StickyNotificationService started");
        // Set before the first post; otherwise the runnable would stop on its first run.
        isRunning = true;

        // Build and start foreground with initial notification
        Notification notification = buildNotification();
        // ID 1001 is shared with updateNotification, so each refresh replaces this notification
        // instead of adding another.
        startForeground(1001, notification);

        // Start periodic updates
        handler.postDelayed(updateRunnable, UPDATE_INTERVAL_MS);

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again, possibly with a null intent, which this method does not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        if (handler != null) {
            handler.removeCallbacks(updateRunnable);
        }
        Log.i(TAG, "StickyNotificationService destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding returns no interface.
        return null;
    }

    private Notification buildNotification() {
        int sentToday = getMessagesSentToday();
        String lastHeartbeat = getLastHeartbeatTime();

        // Intent to open the app when notification is tapped
        Intent tapIntent = new Intent(this, MainActivity.class);
        tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds;
        // FLAG_IMMUTABLE keeps the target intent from being altered by the receiver.
        PendingIntent tapPending = PendingIntent.getActivity(this, 0, tapIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Example text: "Active — 12 messages sent today | Last heartbeat: 14:05".
        String contentText = "Active — " + sentToday + " messages sent today";
        if (lastHeartbeat != null && !lastHeartbeat.isEmpty()) {
            contentText += " | Last heartbeat: " + lastHeartbeat;
        }

        return new NotificationCompat.Builder(this, "sms_gateway_foreground")
                .setContentTitle("SMS Gateway")
                .setContentText(contentText)
                .setSmallIcon(R.drawable.ic_notification)
                .setOngoing(true)
                .setShowWhen(false)
                .setContentIntent(tapPending)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();
    }

    private void updateNotification() {
        try {
            NotificationManagerCompat nm = NotificationManagerCompat.from(this);
            Notification notification = buildNotification();
            // Failures are caught here, so the runnable still reposts and the loop keeps going
            // after a failed refresh.
            nm.notify(1001, notification);
        } catch (SecurityException e) {
            Log.w(TAG, "Cannot update notification: missing permission");
        } catch (Exception e) {
            Log.e(TAG, "Failed to update notification", e);
        }
    }

    /**
     * On a new day it writes 0 with today's date before returning, so yesterday's count is not
     * shown; the next successful send then finds a matching date and increments 0 to 1.
     */
    private int getMessagesSentToday() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String storedDate = SharedPreferenceHelper.getString(this, "messages_sent_date", "");
        if (!today.equals(storedDate)) {
            SharedPreferenceHelper.setInt(this, "messages_sent_today", 0);
            SharedPreferenceHelper.setString(this, "messages_sent_date", today);
            return 0;
        }
        return SharedPreferenceHelper.getInt(this, "messages_sent_today", 0);
    }

    private String getLastHeartbeatTime() {
        long lastHeartbeat = SharedPreferenceHelper.getLong(this, "last_heartbeat_time", 0);
        // 0 is the default, meaning no heartbeat was recorded; the empty string leaves the
        // heartbeat suffix off the notification text.
        if (lastHeartbeat == 0) return "";
        // Formatted in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        return sdf.format(new Date(lastHeartbeat));
    }
}
