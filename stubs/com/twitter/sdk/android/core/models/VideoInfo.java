/*
 * Stand-in for the Twitter Kit for Android (not served): a small client that asks the Twitter
 * API for a tweet with Retrofit, signed in app-only with the consumer key and secret.
 */
package com.twitter.sdk.android.core.models;

import java.util.List;

public class VideoInfo {
    public List<Variant> variants;

    public static class Variant {
        public String url;
    }
}
