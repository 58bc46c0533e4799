/*
 * Plays a Dailymotion video by its id in a player web view and offers share and download actions.
 * start passes the id in the intent; onCreate reads it, loads and plays it. The download button
 * stays hidden until the player reports "playing". A tap builds the video page URL, shows a
 * blocking dialog and hands the URL to DownloaderService, which answers through
 * DownloaderInterface callbacks that close the dialog and then start a download with a timestamped
 * name or show the error. The button row follows orientation: hidden in landscape, faded in when
 * portrait.
 */
package com.selredex.videodownloader.allvideo.ActivityClasses;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dailymotion.android.player.sdk.PlayerWebView;
import com.dailymotion.android.player.sdk.events.FullScreenToggleRequestedEvent;
import com.dailymotion.android.player.sdk.events.PlayerEvent;
import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.interfaces.DownloaderInterface;
import com.selredex.videodownloader.allvideo.service.DownloaderService;
import com.selredex.videodownloader.allvideo.utils.MethodUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DmVideoPlayerActivity extends AppCompatActivity {

    /**
     * onCreate and getVideoID read the extra with the literal "video_id", which equals this key.
     */
    public static final String VIDEO_ID = "video_id";    PlayerWebView mPlayerWebView;
    ImageView shareBtn;
    LinearLayout btnsLayout;
    ImageView downloadBtn;
    DownloaderInterface downloaderInterface;
    DownloaderService downloadService;
    String mVideoId = "";
    ProgressBar progressBar;

    private ProgressDialog progressDialog;

    public static void start(Context context, String videoId) {
        final Intent starter = new Intent(context, DmVideoPlayerActivity.class);
        starter.putExtra(VIDEO_ID, videoId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmvideo_player);

        mPlayerWebView = findViewById(R.id.playerWebView);
        shareBtn = findViewById(R.id.shareBtn);
        btnsLayout = findViewById(R.id.btnsLayout);

        downloadBtn = findViewById(R.id.downloadBtn);
        progressBar = findViewById(R.id.progressBar);
        // INVISIBLE keeps the button's space in the layout, while the button row uses GONE and
        // takes no space.
        downloadBtn.setVisibility(View.INVISIBLE);
        btnsLayout.setVisibility(View.GONE);


        // Initialize ProgressDialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Fetching data...");
        // A dialog that cannot be cancelled stays up until one of the callbacks below dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);


        shareBtn.setOnClickListener(v -> onShareVideo());

        // Each callback dismisses the dialog first, so success and failure both unblock the
        // screen.
        downloaderInterface = new DownloaderInterface() {
            @Override
            public void video(String video) {
                dismissProgressDialog();

                // The name is stamped to the second on a 24-hour clock. Two
                // downloads in the same second get the same name.
                final String fileName = "Video - " + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".mp4";
                MethodUtils methodUtils = new MethodUtils(DmVideoPlayerActivity.this);
                methodUtils.startDownload(video, fileName);
            }

            @Override
            public void image(String image) {
                dismissProgressDialog();

                // Images and GIFs share the same second-resolution stamp as videos and differ only
                // in prefix and extension.
                final String fileName = "Image - " + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".jpg";
                MethodUtils methodUtils = new MethodUtils(DmVideoPlayerActivity.this);
                methodUtils.startDownload(image, fileName);
            }

            @Override
            public void gif(String gif) {
                dismissProgressDialog();

                final String fileName = "Gif - " + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".gif";
                MethodUtils methodUtils = new MethodUtils(DmVideoPlayerActivity.this);
                methodUtils.startDownload(gif, fileName);
            }

            @Override
            public void onFailed(String error) {
                dismissProgressDialog();

                MethodUtils methodUtils = new MethodUtils(DmVideoPlayerActivity.this);
                // The service's error text is shown as is in a short custom toast.
                methodUtils.showCustomToast(error, Toast.LENGTH_SHORT);
            }
        };
        downloadService = new DownloaderService(this, downloaderInterface);

        if (getIntent() != null) {
            mVideoId = getIntent().getStringExtra("video_id");
        }

        mPlayerWebView.setFullscreenButton(true);
        // load must come before play so the player knows which video to start.
        mPlayerWebView.load(mVideoId);
        mPlayerWebView.play();

        downloadBtn.setOnClickListener(v -> {
            // The same page URL is built for sharing, so download and share always point to the
            // same video.
            String url = "https://www.dailymotion.com/video/" + mVideoId;
            showProgressDialog();
            downloadService.downloadDailymotion(url);
        });


        mPlayerWebView.setPlayerEventListener(new PlayerWebView.PlayerEventListener() {
            @Override
            public void onEvent(PlayerEvent event) {

                // A fullscreen toggle request is treated as back, so it leaves the screen instead
                // of going fullscreen.
                if (event instanceof FullScreenToggleRequestedEvent) {
                    onBackPressed();
                }

            }
        });

        mPlayerWebView.setEventListener(new PlayerWebView.EventListener() {
            @Override
            public void onEvent(String name, HashMap<String, String> parameters) {

                // Only "playing" is handled. Each such event reruns showIcons, hides the spinner
                // and shows the download button with a bounce animation.
                switch (name) {
                    case "playing":
                        showIcons();
                        progressBar.setVisibility(View.GONE);
                        downloadBtn.setVisibility(View.VISIBLE);
                        Animation myAnim = AnimationUtils.loadAnimation(DmVideoPlayerActivity.this, R.anim.bounce2);
                        downloadBtn.setAnimation(myAnim);
                        break;
                }

            }
        });

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Landscape hides the button row. Portrait goes through showIcons, which checks the
            // orientation again and fades the row in.
            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    btnsLayout.setVisibility(View.GONE);

                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    showIcons();

                    break;
            }
        } catch (Exception e) {

        }
    }

    private void showIcons() {
        try {
            // Orientations other than landscape and portrait leave the row's visibility unchanged.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                btnsLayout.setVisibility(View.GONE);

            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein_anim);
                btnsLayout.startAnimation(animation);
                btnsLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Time of the last accepted share tap, on the elapsedRealtime clock.
     */
    private long lastClickTime = 0;

    private void onShareVideo() {
        try {

            // Taps are measured against the last accepted one: accepted at 5000 ms, a tap at 5600
            // ms (600 < 1000) is ignored, and one at 6100 ms passes. elapsedRealtime is not moved
            // by wall-clock changes.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {// 1 Second
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            String videoURL = "https://www.dailymotion.com/video/" + mVideoId;
            String desc = mVideoId;

            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setAction(Intent.ACTION_SEND);

            share.putExtra(Intent.EXTRA_SUBJECT, desc);
            String content = "\n" + "Watch & Download Videos in HD.\n" + videoURL;
            // The body is the tagline and video URL, a blank line, then a store link built from
            // this app's own package name.
            String shareBody = content + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();
            share.putExtra(Intent.EXTRA_TEXT, shareBody);
            share.setType("text/*");
            startActivity(Intent.createChooser(share, "share"));

        } catch (Exception e) {

        }
    }

    private void showProgressDialog() {
        // The isShowing check keeps a second tap from showing the dialog again while it is already
        // up.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // Dismissing only when the dialog is showing lets every callback call this whatever the
        // dialog's state.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        // The player is paused and resumed together with the activity, so playback stops while the
        // screen is in the background.
        mPlayerWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mPlayerWebView.onResume();
        super.onResume();
    }

    public String getVideoID() {
        // While the id is still empty, it is read again from the launching intent.
        if (mVideoId.equals(""))
            mVideoId = getIntent().getStringExtra("video_id");

        return mVideoId;

    }

    @Override
    public void onBackPressed() {

        // The player stops loading and pauses before the activity closes. loadAd is then called on
        // the instance returned by MethodUtils.getAdmobInstance.
        if (mPlayerWebView != null) {
            mPlayerWebView.stopLoading();
            mPlayerWebView.pause();
        }

        MethodUtils.getAdmobInstance(DmVideoPlayerActivity.this).loadAd();
        super.onBackPressed();
    }
}
