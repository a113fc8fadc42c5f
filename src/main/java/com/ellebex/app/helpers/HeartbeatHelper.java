package com.ellebex.app.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ellebex.app.HeartbeatRequest;

/**
 * Collects the device telemetry sent with each heartbeat.
 */
public final class HeartbeatHelper {
    private static final String TAG = "HeartbeatHelper";

    private HeartbeatHelper() {
    }

    public static HeartbeatRequest collectTelemetry(Context context) {
        // ACTION_BATTERY_CHANGED is sticky: registering a null receiver returns the last value.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int batteryLevel = -1;
        boolean isCharging = false;
        String chargingType = "Discharging";
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                batteryLevel = level * 100 / scale;
            }
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
            switch (battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    chargingType = "AC";
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    chargingType = "USB";
                    break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    chargingType = "Wireless";
                    break;
                default:
                    chargingType = "Discharging";
                    break;
            }
        }

        // Signal level 0-4 (SignalStrength.getLevel); 0, "none or unknown", when it can't be read.
        int signalStrength = 0;
        String simOperator = "Unknown";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    SignalStrength ss = tm.getSignalStrength();
                    if (ss != null) {
                        signalStrength = ss.getLevel();
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "Signal strength unavailable: " + e.getMessage());
            }
            String name = tm.getSimOperatorName();
            if (name != null && !name.isEmpty()) {
                simOperator = name;
            }
        }

        String networkType = getNetworkType(context);

        String appVersion = "unknown";
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            if (versionName != null) {
                appVersion = versionName;
            }
        } catch (Exception e) {
            Log.w(TAG, "App version unavailable: " + e.getMessage());
        }

        String fcmToken = SharedPreferenceHelper.getString(context, "fcm_token", "");
        if (fcmToken != null && fcmToken.isEmpty()) {
            fcmToken = null;
        }

        // The SIM slot is the one the main app sends on ("sim_slot", 1 by default). No location
        // is collected.
        int simSlot = SharedPreferenceHelper.getInt(context, "sim_slot", 1);

        return new HeartbeatRequest(batteryLevel, isCharging, chargingType, signalStrength, simSlot,
                simOperator, networkType, null, null, null, appVersion, fcmToken);
    }

    /**
     * "WIFI", "CELLULAR", "ETHERNET" or "OTHER" for the active network, "NONE" with no network.
     */
    private static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return "NONE";
            Network network = cm.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            if (caps == null) return "NONE";
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "WIFI";
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "CELLULAR";
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return "ETHERNET";
            return "OTHER";
        } catch (Exception e) {
            Log.w(TAG, "Network type unavailable: " + e.getMessage());
            return null;
        }
    }
}
