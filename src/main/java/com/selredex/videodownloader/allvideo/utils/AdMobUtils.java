/*
 * Wraps the Google Mobile Ads SDK in one process-wide instance that loads banner, native and
 * interstitial ads for whichever Activity last called getInstance. Every public load or show first
 * reads two stored purchase flags and, if either is set, hides the view or returns without
 * loading. Ad unit ids come from the static AdmobAdsAPIController.admobAdsModel; while it is still
 * null, calls start that fetch and skip the load, so a later call must retry. loadAd keeps one
 * interstitial ready in interstitialAd, and showInterstitialAd consumes it and requests the next
 * one. While an interstitial is on screen, AppOpenAdManager.isStopOpenApp is set so the app-open
 * ad does not show over it.
 */
package com.selredex.videodownloader.allvideo.utils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.selredex.videodownloader.allvideo.SharedPref;

public class AdMobUtils {

    private static final String ERROR_NO_FILL = "error_internal";
    private static final String ERROR_NETWORK = "error_internal";
    private static final String ERROR_INTERNAL = "error_internal";
    private static final String ERROR_INVALID_REQUEST = "error_internal";
    private static AdMobUtils sInstance;
    /**
     * The ready interstitial, or null when none is loaded; it is cleared once shown or after a
     * failed show, so each loaded ad is shown at most once.
     */
    public InterstitialAd interstitialAd;

    private boolean mIsInterAdRequested = false;
    /**
     * False while an interstitial load is in flight, so repeated loadAd calls do not start
     * parallel loads; it is set back to true on load failure, show, failed show and dismissal.
     */
    private boolean requestLoadAd = true;
    /**
     * Replaced on every getInstance call, so SDK calls and preference reads use the caller's
     * latest Activity.
     */
    private Activity mContext;

    /**
     * Runs only the first time getInstance is called, so the SDK is initialized once per process;
     * the empty completion listener means nothing here waits for initialization.
     */
    private AdMobUtils(Activity mContext) {
        this.mContext = mContext;

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(
                this.mContext,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {}
                });
    }

    /**
     * One instance for the whole process; it works with the Activity of the latest call.
     */
    public static AdMobUtils getInstance(Activity mContext) {
        if (sInstance == null) {
            sInstance = new AdMobUtils(mContext);
        }
        // Updated even when the instance already exists, so an older Activity is not used after it
        // has been replaced.
        sInstance.mContext = mContext;

        return sInstance;
    }


    /**
     * Hides the banner when ads are turned off; otherwise it loads a default request and makes the
     * view visible once an ad arrives. On a load failure it passes the caller's flag and an error
     * constant to adsCallBack, and any exception thrown by the callback is ignored.
     */
    public void loadBannerAd(final AdView adView, final String flag, final AdsCallBack adsCallBack) {
        try{
            if (SharedPrefs.getInstance(mContext).getSpBoolean(ConstInApp.IN_APP_NAME_REMOVE_ADS,false)){
                adView.setVisibility(View.GONE);
                return;
            }
            if (new SharedPref(mContext).getInApp()){
                adView.setVisibility(View.GONE);
                return;
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    try{
                        adsCallBack.onAdFailedToLoad(flag, ERROR_INTERNAL);
                    }catch (Exception e){

                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills a native template with the ad from the native-banner unit id. When the ids have not
     * been fetched yet, it only starts the fetch (with no listener), so nothing is shown until
     * this method is called again.
     */
    public void loadNativeBannerAd(TemplateView adView) {
        try{
            if (SharedPrefs.getInstance(mContext).getSpBoolean(ConstInApp.IN_APP_NAME_REMOVE_ADS,false)){
                adView.setVisibility(View.GONE);
                return;
            }
            if (new SharedPref(mContext).getInApp()){
                adView.setVisibility(View.GONE);
                return;
            }
            if(AdmobAdsAPIController.admobAdsModel != null){
                AdLoader adLoader = new AdLoader.Builder(mContext, AdmobAdsAPIController.admobAdsModel.getAdmob_native_banner_id())
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                // The template renders the ad; no failure listener is set, so on a
                                // failed load the view keeps its current state.
                                adView.setNativeAd(nativeAd);
                            }
                        })
                        .build();

                adLoader.loadAd(new AdRequest.Builder().build());
            }else{
                new AdmobAdsAPIController().start(mContext, null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the held interstitial if there is one. Callers continue their flow from adsCallBack:
     * onAdLoaded signals that the ad was closed, and onAdFailedToLoad signals that nothing was
     * shown. In both cases empty strings are passed.
     */
    public void showInterstitialAd(final String adHeader, String admob_interstitial_id,
                                   final AdsCallBack adsCallBack) {
        try{
            if (SharedPrefs.getInstance(mContext).getSpBoolean(ConstInApp.IN_APP_NAME_REMOVE_ADS,false)){
                return;
            }
            if (new SharedPref(mContext).getInApp()){
                return;
            }
            // No ad is ready: the caller is told at once so its flow is not blocked, and a load is
            // requested so a later call can show an ad.
            if (interstitialAd == null){
                try{
                    adsCallBack.onAdFailedToLoad("", "");
                }catch (Exception e){

                }

                MethodUtils.getAdmobInstance(mContext).loadAd();
                return;
            }

            // The callback must be attached before show() so that the dismissal, failure and shown
            // events reach it.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    try{
                        // Re-enables the app-open ad for the next time the app comes to the
                        // foreground, now that the interstitial is closed.
                        AppOpenAdManager.isStopOpenApp = false;
                        requestLoadAd = true;
                        adsCallBack.onAdLoaded("","");
                        if (mContext!=null){
                            MethodUtils.getAdmobInstance(mContext).loadAd();
                        }
                    }catch (Exception e){}
                    Log.d("TAG", "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    interstitialAd = null;
                    requestLoadAd = true;
                    // Unlike the dismissal path, no new load is requested here; because
                    // requestLoadAd is true again, the next loadAd call can start one.
                    adsCallBack.onAdFailedToLoad("", "");
                    Log.d("TAG", "The ad failed to show.");
                }

                // Blocks the app-open ad while this interstitial covers the screen, and frees the
                // slot so the next load can replace it.
                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    AppOpenAdManager.isStopOpenApp = true;
                    interstitialAd = null;
                    requestLoadAd = true;
                    Log.d("TAG", "The ad was shown.");
                }
            });
            if (interstitialAd != null){
                interstitialAd.show(mContext);
            }else{
                if (mContext!=null){
                    MethodUtils.getAdmobInstance(mContext).loadAd();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public boolean isAvailable()
    {
        return this.interstitialAd != null;
    }

    /**
     * Starts an asynchronous interstitial load. The result arrives later in interstitialAd, so a
     * show right after this call will still find null.
     */
    public void loadAd()
    {
        if (SharedPrefs.getInstance(mContext).getSpBoolean(ConstInApp.IN_APP_NAME_REMOVE_ADS,false)){
            return;
        }
        if (new SharedPref(mContext).getInApp()){
            return;
        }
        try{
            // For example, a second call made while the first load is pending sees requestLoadAd
            // false and does nothing.
            if ((this.interstitialAd == null) && requestLoadAd) {
                if(AdmobAdsAPIController.admobAdsModel != null){
                    // Cleared before the asynchronous load so that overlapping calls are rejected
                    // until a callback resets it.
                    requestLoadAd = false;

                    InterstitialAd.load(this.mContext, AdmobAdsAPIController.admobAdsModel.getAdmob_interstitial_id(),
                            new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(InterstitialAd loadedInterstitialAd) {
                                    super.onAdLoaded(loadedInterstitialAd);
                                    interstitialAd = loadedInterstitialAd;
                                }

                                @Override
                                public void onAdFailedToLoad(final LoadAdError e) {
                                    super.onAdFailedToLoad(e);
                                    interstitialAd = null;
                                    requestLoadAd = true;
                                }
                            });
                }else{
                    // requestLoadAd stays true on this path, so once the ids have arrived the next
                    // call performs the real load.
                    new AdmobAdsAPIController().start(mContext, null);
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Callback used by loadBannerAd and showInterstitialAd to report their outcome.
     */
    public interface AdsCallBack{
        void onAdLoaded(String adHeader,String adType);
        void onAdFailedToLoad(String adHeader,String adType);
    }
}
