package com.ellebex.app.services;

import android.content.Context;

import com.ellebex.app.helpers.SharedPreferenceHelper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one ApiService built for the stored "server_url". The URL is shared with the Settings
 * screen, so a changed URL also leads to a new instance; invalidate() drops the cached one.
 */
public final class ApiManager {
    private static ApiService service;
    private static String serviceBaseUrl;

    private ApiManager() {
    }

    public static synchronized ApiService getService(Context context) {
        String baseUrl = SharedPreferenceHelper.getString(context, "server_url", "");
        // Retrofit resolves the relative paths of ApiService against a base URL ending in "/".
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        if (service == null || !baseUrl.equals(serviceBaseUrl)) {
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
            serviceBaseUrl = baseUrl;
        }
        return service;
    }

    public static synchronized void invalidate() {
        service = null;
        serviceBaseUrl = null;
    }
}
