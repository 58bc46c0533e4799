/*
 * Fetches the feature ad list from the server named in the base_url string resource, removes "pk"
 * ads for users outside that country, shuffles the rest and hands them to a listener. start stores
 * the Activity and listener, then enqueues one call with this object as its callback. Error
 * responses, transport failures and exceptions all end in onFailed, while a null body returns
 * without calling either listener method.
 */
package com.selredex.videodownloader.allvideo.utils;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.interfaces.AdsApiInterface;
import com.selredex.videodownloader.allvideo.models.FeatureAdsModel;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FeatureAdsAPIController implements Callback<List<FeatureAdsModel>> {
    /**
     * Static and the same list passed to onSuccess; an unsuccessful response leaves it unchanged.
     */
    public static List<FeatureAdsModel> featureAdsModelList;
    private FeatureAdsAPIListener featureAdsAPIListener;
    /**
     * Needed by ifAdTypeLocal to read the user's country, so start must run before any response is
     * handled.
     */
    private Activity context;

    public interface FeatureAdsAPIListener {
        void onSuccess(List<FeatureAdsModel> response);
        void onFailed();

    }

    /**
     * Each call replaces the stored listener, so a request still pending from an earlier call
     * reports to the newest listener.
     */
    public void start(Activity context, FeatureAdsAPIListener featureAdsAPIListenerr) {
        this.context = context;
        this.featureAdsAPIListener = featureAdsAPIListenerr;
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getResources().getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        AdsApiInterface adsApiInterface = retrofit.create(AdsApiInterface.class);
        Call<List<FeatureAdsModel>> call = adsApiInterface.getFeatureAd();

        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<List<FeatureAdsModel>> call, Response<List<FeatureAdsModel>> response) {
        try {

            if (response.isSuccessful()) {
                featureAdsModelList = response.body();
                // A null body sets the static list to null and calls neither onSuccess nor
                // onFailed.
                if (featureAdsModelList == null)
                    return;

                Iterator<FeatureAdsModel> iter = featureAdsModelList.iterator();
                while (iter.hasNext()) {
                    FeatureAdsModel p = iter.next();
                    if (ifAdTypeLocal(p)) {
                        iter.remove();
                    }
                }
                // Shuffles in place, so the static list also holds the new random order.
                Collections.shuffle(featureAdsModelList);
                if (featureAdsAPIListener!= null)
                    featureAdsAPIListener.onSuccess(featureAdsModelList);
            } else {
                if (featureAdsAPIListener!= null)
                    featureAdsAPIListener.onFailed();

            }

        } catch (Exception e) {
            // Exceptions thrown inside onSuccess also land here, so a listener can receive
            // onFailed after onSuccess.
            if (featureAdsAPIListener!= null)
                featureAdsAPIListener.onFailed();

        }
    }

    @Override
    public void onFailure(Call<List<FeatureAdsModel>> call, Throwable t) {
        t.printStackTrace();
        if (featureAdsAPIListener!= null)
            featureAdsAPIListener.onFailed();

    }

    // "pk" ads are only kept for users whose country is "pk"
    private boolean ifAdTypeLocal(FeatureAdsModel p) {

        try {
            // Example: ad type "pk" with country "us" returns true and the ad is removed; with
            // country "pk" it is kept. Any other type is never removed, and a null type or country
            // throws, which keeps the ad.
            if (p.getAd_type().equals("pk") && !new MethodUtils(context).getCountry().equals("pk")) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
