/*
 * Sets up app-wide ad state once, when the process starts. onCreate starts the Google Mobile Ads
 * SDK and stores four ad unit ids from string resources in a static model on
 * AdmobAdsAPIController. It then builds the AppOpenAdManager, which activities reach through get.
 */
package com.selredex.videodownloader.allvideo;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.selredex.videodownloader.allvideo.models.AdmobAdsModel;
import com.selredex.videodownloader.allvideo.utils.AdmobAdsAPIController;
import com.selredex.videodownloader.allvideo.utils.AppOpenAdManager;

public class VideoApplication  extends Application {



    public AppOpenAdManager appOpenAdManager;

    /** Gets a reference to this app within the given app context. */
    public static VideoApplication get(Activity activity) {
        // The cast only succeeds when the manifest declares this class as the application.
        return (VideoApplication) activity.getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {}
                });


        AdmobAdsAPIController.admobAdsModel = new AdmobAdsModel(getString(R.string.admob_banner_id),
                getString(R.string.admob_interstitial_id),
                getString(R.string.admob_native_banner_id),
                getString(R.string.admob_app_open_id));

        appOpenAdManager = new AppOpenAdManager(this);


    }
}
