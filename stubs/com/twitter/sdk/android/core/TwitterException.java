/*
 * Stand-in for the Twitter Kit for Android (not served): a small client that asks the Twitter
 * API for a tweet with Retrofit, signed in app-only with the consumer key and secret.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }

    public TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
