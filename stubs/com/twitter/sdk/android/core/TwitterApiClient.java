/*
 * Stand-in for the Twitter Kit for Android (not served): a small client that asks the Twitter
 * API for a tweet with Retrofit, signed in app-only with the consumer key and secret.
 */
package com.twitter.sdk.android.core;

import com.google.gson.JsonParser;
import com.twitter.sdk.android.core.services.StatusesService;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TwitterApiClient {
    static final String BASE_URL = "https://api.twitter.com/";
    private final StatusesService statusesService;
    private String bearerToken;

    TwitterApiClient(TwitterAuthConfig authConfig) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            if (bearerToken == null) {
                // app-only sign-in: the consumer key and secret buy a bearer token
                Request tokenRequest = new Request.Builder()
                        .url(BASE_URL + "oauth2/token")
                        .header("Authorization", Credentials.basic(authConfig.getConsumerKey(), authConfig.getConsumerSecret()))
                        .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"),
                                "grant_type=client_credentials"))
                        .build();
                try (Response tokenResponse = chain.proceed(tokenRequest)) {
                    if (tokenResponse.isSuccessful()) {
                        bearerToken = JsonParser.parseString(tokenResponse.body().string())
                                .getAsJsonObject().get("access_token").getAsString();
                    }
                }
            }
            Request request = chain.request();
            if (bearerToken != null) {
                request = request.newBuilder().header("Authorization", "Bearer " + bearerToken).build();
            }
            return chain.proceed(request);
        }).build();
        statusesService = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(StatusesService.class);
    }

    public StatusesService getStatusesService() {
        return statusesService;
    }
}
