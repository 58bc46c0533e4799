/*
 * Reads booleans from the private preference file named by PREFS_NAME. Each getInstance call
 * builds a new wrapper over the application context, and the class only reads, with no way to
 * write.
 */
package com.selredex.videodownloader.allvideo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The purchase preferences, where the ad-free flag (ConstInApp.IN_APP_NAME_REMOVE_ADS) is read.
 * The app has no purchase flow, so nothing in it writes that flag.
 */
public class SharedPrefs {
    public static final String PREFS_NAME = "in_app_prefs";
    private final SharedPreferences preferences;

    private SharedPrefs(Context context) {
        // The application context keeps no Activity alive. Android hands out the same
        // SharedPreferences object for the same file name, so separate wrappers see the same
        // values.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPrefs getInstance(Context context) {
        return new SharedPrefs(context);
    }

    public boolean getSpBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
