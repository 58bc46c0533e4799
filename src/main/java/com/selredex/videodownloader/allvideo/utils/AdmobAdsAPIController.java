/*
 * Fetches the ad unit ids from a server with Retrofit and lenient Gson, using the base URL stored
 * in a string resource. The first item of the returned list is stored in the static admobAdsModel,
 * which the ad classes read before each load. A static isRequesting flag allows only one request
 * in flight across all instances, and it is cleared by both Retrofit callbacks. The listener is
 * optional; the ad classes pass null and simply retry on their next call.
 */
package com.selredex.videodownloader.allvideo.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.interfaces.AdsApiInterface;
import com.selredex.videodownloader.allvideo.models.AdmobAdsModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AdmobAdsAPIController implements Callback<List<AdmobAdsModel>> {

    /**
     * Shared by all instances. While it is true, start() returns at once without notifying that
     * call's listener.
     */
    static boolean isRequesting = false;
    /**
     * Stays null until a successful response with at least one item; an empty or null body keeps
     * the previous value.
     */
    public static AdmobAdsModel admobAdsModel;
    private Context context;
    private AdmobAdsAPIListener admobAdsAPIListener;
    public AdmobAdsAPIController(){}

    public void start(Context context, AdmobAdsAPIListener admobAdsAPIListener){
        if (isRequesting){
            return;
        }
        this.context = context;
        isRequesting = true;
        this.admobAdsAPIListener = admobAdsAPIListener;
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder().baseUrl(context.getResources().getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        AdsApiInterface adsApiInterface = retrofit.create(AdsApiInterface.class);

        Call<List<AdmobAdsModel>> call = adsApiInterface.getAdmobIDs();
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<List<AdmobAdsModel>> call, Response<List<AdmobAdsModel>> response) {
        try {
            isRequesting = false;
            if (response.isSuccessful()){
                // A null body, for example from a response with no content, skips the assignment.
                List<AdmobAdsModel> admobAdsModelList = response.body();
                if(admobAdsModelList != null && admobAdsModelList.size() > 0){
                    admobAdsModel = admobAdsModelList.get(0);
                }
                if (admobAdsAPIListener != null){
                    // onSuccess is also called when the list was empty or null, and it receives
                    // whatever model was stored before, which may still be null.
                    admobAdsAPIListener.onSuccess(admobAdsModel);
                }
            }else{
                if (admobAdsAPIListener != null){
                    admobAdsAPIListener.onFailed();
                }
            }
        }catch (Exception e){
            // Also reached if onSuccess itself throws, so a listener can then receive both
            // onSuccess and onFailed.
            if (admobAdsAPIListener != null){
                admobAdsAPIListener.onFailed();
            }
        }
    }

    @Override
    public void onFailure(Call<List<AdmobAdsModel>> call, Throwable t) {
        isRequesting = false;
        if (admobAdsAPIListener != null){
            admobAdsAPIListener.onFailed();
        }
    }

    public interface AdmobAdsAPIListener{
        void onSuccess(AdmobAdsModel admobAdsModel);
        void onFailed();
    }
}
