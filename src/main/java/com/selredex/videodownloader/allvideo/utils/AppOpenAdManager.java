/*
 * Shows an app-open ad each time the whole app returns to the foreground. It listens to every
 * Activity's lifecycle to remember which one to show on, and to the process lifecycle to learn
 * when the app starts. The constructor registers both listeners and starts the first load; after
 * each dismissal the next ad is fetched. The ad unit id comes from
 * AdmobAdsAPIController.admobAdsModel, and while that is null a fetch of the ids is started
 * instead. The static flag isStopOpenApp, set by AdMobUtils while an interstitial is showing,
 * suppresses the foreground show.
 */
package com.selredex.videodownloader.allvideo.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.selredex.videodownloader.allvideo.SharedPref;
import com.selredex.videodownloader.allvideo.fragments.VideoSitesFragment;

/** Loads and shows app open ads when activities change states. */
public class AppOpenAdManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

  private static final String LOG_TAG = "AppOpenManager";
  /**
   * A loaded ad waiting to be shown, or null; it is cleared after dismissal or after a failed
   * show.
   */
  private AppOpenAd appOpenAd = null;
  private AppOpenAd.AppOpenAdLoadCallback loadCallback;
  private final Application myApplication;

  /**
   * The Activity most recently started or resumed. It is set to null when any Activity is
   * destroyed, even if other Activities are still alive.
   */
  private Activity currentActivity;

  /**
   * Lets showAdIfAvailable avoid starting a second fetch while one is pending; fetchAd itself does
   * not check it.
   */
  private static boolean isLoadingAd = false;
  public static boolean isStopOpenApp = false;

  /**
   * Constructor.
   */
  public AppOpenAdManager(Application myApplication) {
    this.myApplication = myApplication;
    // Both registrations happen before the first fetch, so currentActivity and onStart are tracked
    // from the beginning.
    this.myApplication.registerActivityLifecycleCallbacks(this);
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    fetchAd();
  }

  public void fetchAd() {
    if (SharedPrefs.getInstance(myApplication).getSpBoolean(ConstInApp.IN_APP_NAME_REMOVE_ADS,false)){
      return;
    }
    if (new SharedPref(myApplication).getInApp()){
      return;
    }
    // Have unused ad, no need to fetch another.
    if (isAdAvailable()) {
      return;
    }

    // Set before checking for ids; the else branch below resets it when no request is made, so a
    // later foreground can try again.
    isLoadingAd = true;

    loadCallback =
            new AppOpenAd.AppOpenAdLoadCallback() {

              @Override
              public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(ad);
                appOpenAd = ad;
                isLoadingAd = false;
              }

              @Override
              public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                isLoadingAd = false;
              }
            };
    if(AdmobAdsAPIController.admobAdsModel != null){
      AdRequest request = getAdRequest();

      AppOpenAd.load(myApplication, AdmobAdsAPIController.admobAdsModel.getAdmob_app_open_id(), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);

    }else{
      isLoadingAd = false;
      new AdmobAdsAPIController().start(myApplication, null);
    }

  }

  /**
   * Shows the ad if one is available, otherwise starts loading one.
   */
  public void showAdIfAvailable() {

    if (SharedPrefs.getInstance(myApplication).getSpBoolean(ConstInApp.IN_APP_NAME_REMOVE_ADS,false)){
      return;
    }
    if (new SharedPref(myApplication).getInApp()){
      return;
    }

    if ((isAdAvailable())) {
      Log.d(LOG_TAG, "Will show ad.");

      FullScreenContentCallback fullScreenContentCallback =
              new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                  // Set the reference to null so isAdAvailable() returns false.
                  appOpenAd = null;
                  fetchAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                  adError.getMessage();
                  // No fetch is started here; because isLoadingAd is false, the next
                  // showAdIfAvailable call fetches a new ad.
                  appOpenAd = null;

                }

                @Override
                public void onAdShowedFullScreenContent() {
                }
              };
      appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
      // If the sites fragment reports itself active, the ad is kept and the flag is cleared
      // instead, so the next foreground shows the same ad.
      if (currentActivity != null && !VideoSitesFragment.isActive) {
        appOpenAd.show(currentActivity);
      }else{
        VideoSitesFragment.isActive = false;
      }

    } else {
      // While a load is pending, nothing happens, so frequent foregrounding does not pile up
      // requests.
      if (!isLoadingAd) {
        Log.d(LOG_TAG, "Can not show ad.");
        fetchAd();
      }
    }
  }

  /** Request Ad */
  private AdRequest getAdRequest() {
    return new AdRequest.Builder().build();
  }

  /** Utility method that checks if ad exists and can be shown. */
  public boolean isAdAvailable() {
    return appOpenAd != null;
  }

  /**
   * LifecycleObserver method that shows the app open ad when the app moves to foreground.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
    // ProcessLifecycleOwner sends ON_START when the app's first Activity starts, not for every
    // Activity change within the app.
    if (!isStopOpenApp)
      showAdIfAvailable();
    Log.d(LOG_TAG, "onStart");
  }

  /** ActivityLifecycleCallback methods. */
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

  @Override
  public void onActivityStarted(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivityResumed(Activity activity) {

      currentActivity = activity;
  }

  @Override
  public void onActivityStopped(Activity activity) {

  }

  @Override
  public void onActivityPaused(Activity activity) {

  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // This clears the field even when a different Activity is the current one.
    currentActivity = null;
  }
}
