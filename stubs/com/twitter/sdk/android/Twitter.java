/*
 * Stand-in for the Twitter Kit for Android (not served): a small client that asks the Twitter
 * API for a tweet with Retrofit, signed in app-only with the consumer key and secret.
 */
package com.twitter.sdk.android;

import android.content.Context;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import io.fabric.sdk.android.Fabric;

public class Twitter extends Fabric.Kit {
    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    @Override
    protected void onInitialize(Context context) {
        TwitterCore.initialize(authConfig);
    }
}
