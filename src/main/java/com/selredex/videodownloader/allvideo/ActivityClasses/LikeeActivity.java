/*
 * Hosts a DownloaderFragment, created with this class's name, and shows an interstitial when the
 * screen is created. The up arrow acts as back.
 */
package com.selredex.videodownloader.allvideo.ActivityClasses;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.fragments.DownloaderFragment;
import com.selredex.videodownloader.allvideo.utils.MethodUtils;

public class LikeeActivity extends AppCompatActivity  {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likee);

        // Runs before the fragment is added. Any failure in showing the ad is swallowed.
        showInterstitial();
        try{
        // Filled on first creation; after recreation the restored fragment stays. A failed
        // commit leaves the screen empty without notice.
        if (savedInstanceState == null)
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, getDefaultFragment())
                .commit();
        }catch (Exception e){

        }
        try {
            // Wrapped because getSupportActionBar returns null when the theme has no action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }catch (Exception e){

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void showInterstitial() {
        try {
            new MethodUtils(this).showInterstitialAd();
        }catch (Exception e){

        }
    }

    private Fragment getDefaultFragment() {
        // The fragment receives the fully qualified name of LikeeActivity as its argument.
        return DownloaderFragment.newInstance(LikeeActivity.class.getName());
    }
}
