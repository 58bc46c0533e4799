/*
 * Stand-in for the Twitter Kit for Android (not served): a small client that asks the Twitter
 * API for a tweet with Retrofit, signed in app-only with the consumer key and secret.
 */
package com.twitter.sdk.android.core;

import retrofit2.Response;

public class Result<T> {
    public final T data;
    public final Response response;

    public Result(T data, Response response) {
        this.data = data;
        this.response = response;
    }
}
