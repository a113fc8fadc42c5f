package com.ellebex.app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's main preferences file, the one PreferencesManager uses, so keys such
 * as "server_url" and "fcm_token" are shared with the rest of the app.
 */
public final class SharedPreferenceHelper {
    private static final String PREFS_NAME = "sms_gateway_prefs";

    private SharedPreferenceHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Adds one to the stored value; a missing key counts as 0, so it becomes 1.
     */
    public static void incrementInt(Context context, String key) {
        SharedPreferences p = prefs(context);
        p.edit().putInt(key, p.getInt(key, 0) + 1).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }
}
