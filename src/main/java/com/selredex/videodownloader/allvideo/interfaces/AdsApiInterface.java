/*
 * Declares Retrofit GET calls, each resolved against the base URL of the Retrofit instance that
 * creates it. Three return lists of ad records and one returns a single Item, with the response
 * body converted by that instance's converter.
 */
package com.selredex.videodownloader.allvideo.interfaces;

import com.selredex.videodownloader.allvideo.models.AdmobAdsModel;
import com.selredex.videodownloader.allvideo.models.CustomAd;
import com.selredex.videodownloader.allvideo.models.FeatureAdsModel;
import com.selredex.videodownloader.allvideo.models.Item;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface AdsApiInterface {

    @GET("androidcustomadsapi.php")
    Call<List<CustomAd>> getAd();

    @GET("vidmaster_ads.php")
    Call<List<AdmobAdsModel>> getAdmobIDs();


    @GET("androidfeatureadsapi.php")
    Call<List<FeatureAdsModel>> getFeatureAd();


    /**
     * The relative path is only a query string, so the request goes to the base URL itself with
     * __a=1 added, and the body is mapped onto Item.
     */
    @GET("?__a=1")
    Call<Item> getInstagramJson();


}
