/*
 * Stand-in for the Twitter Kit for Android (not served): a small client that asks the Twitter
 * API for a tweet with Retrofit, signed in app-only with the consumer key and secret.
 */
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore instance;
    private final TwitterApiClient apiClient;

    private TwitterCore(TwitterAuthConfig authConfig) {
        apiClient = new TwitterApiClient(authConfig);
    }

    public static synchronized void initialize(TwitterAuthConfig authConfig) {
        instance = new TwitterCore(authConfig);
    }

    public static synchronized TwitterCore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must start Twitter Kit with Fabric.with() first");
        }
        return instance;
    }

    public TwitterApiClient getApiClient() {
        return apiClient;
    }
}
