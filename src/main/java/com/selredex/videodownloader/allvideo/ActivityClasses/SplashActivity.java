/*
 * Shows the launch splash and, after a delay, sends the user on to the intro or main screen, then
 * finishes. A static flag means only the first creation in a process plays the fade-in and the
 * waiting logic; later creations move on after 500 ms. Ad-free users wait a fixed two seconds.
 * Other users wait until the feature-ads request reports success or failure, then a six-second
 * countdown fills the progress bar. While the splash exists, AppOpenAdManager.isStopOpenApp is
 * held true.
 */
package com.selredex.videodownloader.allvideo.ActivityClasses;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.SharedPref;
import com.selredex.videodownloader.allvideo.models.FeatureAdsModel;
import com.selredex.videodownloader.allvideo.utils.AppOpenAdManager;
import com.selredex.videodownloader.allvideo.utils.DmChannels;
import com.selredex.videodownloader.allvideo.utils.FeatureAdsAPIController;
import com.selredex.videodownloader.allvideo.utils.SharedPrefs;

import java.util.List;

public class SplashActivity extends AppCompatActivity {
    public static int BANNER_INDEX = 0;
    /**
     * Static, so it survives activity recreation within the same process; it is cleared on first
     * use.
     */
    static boolean openSplash = true;
    CountDownTimer mCountDownTimer;
    /**
     * Counts countdown ticks and drives the progress value.
     */
    int count = 0;
    ProgressBar mProgressBar;
    FeatureAdsModel featureAdsModel;
    private final int MEDIA_LOCATION_PERMISSION_REQUEST_CODE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Set for as long as the splash exists and cleared again in onDestroy.
        AppOpenAdManager.isStopOpenApp = true;
        ImageView icon = findViewById(R.id.icon);
        TextView title = findViewById(R.id.title);
        TextView title2 = findViewById(R.id.title2);

        mProgressBar = findViewById(R.id.simpleProgressBar);

        mProgressBar.getProgressDrawable().setColorFilter(
                getResources().getColor(R.color.colorBlack), PorterDuff.Mode.SRC_IN);
        mProgressBar.setProgress(count);

        if (openSplash) {
            openSplash = false;
            Animation iconFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein_anim);
            icon.startAnimation(iconFadeIn);
            icon.setVisibility(View.VISIBLE);
            // The two titles start fading in 1.5 seconds after the icon.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation titleFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein_anim);
                    title.startAnimation(titleFadeIn);
                    title.setVisibility(View.VISIBLE);

                    Animation title2FadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein_anim);
                    title2.startAnimation(title2FadeIn);
                    title2.setVisibility(View.VISIBLE);
                }
            }, 1500);

            // The ad-free path makes no ad requests: the bar shows 15 at once and 100 after two
            // seconds, then moves on.
            if (SharedPrefs.getInstance(this).getSpBoolean("ad_free_vidzone", false)) {
                mProgressBar.setProgress(15);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mProgressBar.setProgress(100);
                        StartNextActivity();
                    }
                }, 2000);
            } else {
                FeatureAdsAPIController controller = new FeatureAdsAPIController();

                // Either callback starts the countdown, so a failed request does not stall the
                // splash. Both use mCountDownTimer, which is assigned only after this call
                // returns, so the controller must report asynchronously.
                controller.start(SplashActivity.this, new FeatureAdsAPIController.FeatureAdsAPIListener() {

                    @Override
                    public void onSuccess(List<FeatureAdsModel> featureModels) {
                        mCountDownTimer.start();
                    }

                    @Override
                    public void onFailed() {
                        mCountDownTimer.start();
                    }
                });

                // Its completion listener does nothing, so the splash never waits for this fetch.
                new DmChannels(new DmChannels.CompleteListener() {
                    @Override
                    public void onComplete() {
                    }
                }).fetchVideos(this);

                // Runs for six seconds with one-second ticks. Integer division gives 16 at count 1
                // and 83 at count 5, and onFinish sets the bar to 100.
                mCountDownTimer = new CountDownTimer(6000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        count++;

                        mProgressBar.setProgress((int) (count * 100) / (6));

                    }

                    @Override
                    public void onFinish() {
                        count++;
                        mProgressBar.setProgress(100);
                        StartNextActivity();
                    }
                };
            }

        } else {
            // Later launches show the views at once, without animation.
            icon.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            title2.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    StartNextActivity();
                }
            }, 500);

        }


    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppOpenAdManager.isStopOpenApp = false;
    }

    /**
     * Opens the feature ad's link in a viewer; it does nothing while featureAdsModel or its link
     * is null. Errors such as no app handling the link are swallowed.
     */
    public void onAdClick(View view) {
        try {
            if (featureAdsModel != null && featureAdsModel.getLink() != null) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(featureAdsModel.getLink())));
            }
        } catch (Exception e) {

        }
    }

    private void StartNextActivity() {
        // Timers and handlers still pending when the splash is left open nothing.
        if (isDestroyed()) return;
        // If storage is granted, the demo flag chooses between intro and main; without storage
        // permission the intro is always shown.
        if (isStorageAllowed()) {

            SharedPref sp = new SharedPref(SplashActivity.this);
            if (sp.getShowDemo()) {
                introActivity();
            } else {
                mainActivity();
            }

        } else {
            introActivity();
        }
        // Finishing keeps the splash out of the back stack, so Back from the next screen does not
        // return here.
        finish();
    }


    void requestPermissionForAccessMediaLocation() {
        // Asks for ACCESS_MEDIA_LOCATION, tagged with request code 3.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.ACCESS_MEDIA_LOCATION}, MEDIA_LOCATION_PERMISSION_REQUEST_CODE);
    }

    private void mainActivity() {

        Intent introIntent = new Intent(this, MainActivity.class);
        startActivity(introIntent);
    }

    private void introActivity() {
        Intent introIntent = new Intent(this, IntroActivity.class);
        startActivity(introIntent);
    }

    private boolean isStorageAllowed() {
        // Below API 23 permissions are granted at install time, so true is returned; from API 23
        // only WRITE_EXTERNAL_STORAGE is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Getting the permission status
            int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            //If permission is granted returning true
            if (result == PackageManager.PERMISSION_GRANTED)
                return true;
            else
                return false;
        } else {
            return true;
        }
    }
}
