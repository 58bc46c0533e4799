package com.selredex.videodownloader.allvideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The purchase preferences, where the ad-free flag (ConstInApp.IN_APP_NAME_REMOVE_ADS) is read.
 * The app has no purchase flow, so nothing in it writes that flag.
 */
public class SharedPrefs {
    public static final String PREFS_NAME = "in_app_prefs";
    private static SharedPrefs instance;
    private final SharedPreferences preferences;

    private SharedPrefs(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefs(context);
        }
        return instance;
    }

    public boolean getSpBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
