/*
 * Stand-in for the Twitter Kit for Android (not served): a small client that asks the Twitter
 * API for a tweet with Retrofit, signed in app-only with the consumer key and secret.
 */
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

/** The parts of a tweet that the app reads. */
public class Tweet {
    public TweetEntities entities;

    @SerializedName("extended_entities")
    public TweetEntities extendedEtities;
}
