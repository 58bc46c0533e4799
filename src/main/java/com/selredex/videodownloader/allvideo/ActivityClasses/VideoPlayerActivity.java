/*
 * Plays a single video in a FreeDownloaderVideoPlayer view and can offer to download it. The
 * source Uri comes either from an ACTION_SEND or ACTION_VIEW intent with a video or audio MIME
 * type, or from the "uri" and "url" string extras. vid_url is read only from the "url" extra and
 * decides both whether the download button appears and what it downloads. The fullscreen button
 * swaps between portrait and landscape. Back behaves differently depending on whether the player
 * is locked.
 */
package com.selredex.videodownloader.allvideo.ActivityClasses;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.SharedPref;
import com.selredex.videodownloader.allvideo.utils.MethodUtils;
import com.vidzone.videoplayer.FreeDownloaderVideoPlayer;
import com.vidzone.videoplayer.VideoCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoPlayerActivity extends AppCompatActivity {
    //Declare Objects
    SharedPref sharedPref;
    Uri uri;
    FreeDownloaderVideoPlayer videoPlayer;
    ImageView downloadBtn;
    /**
     * Set by the first back press while the player is locked, and reset by a Handler after 2000
     * ms.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Starts empty, so the download button stays hidden unless a "url" extra containing "http"
     * arrives.
     */
    String vid_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        downloadBtn = findViewById(R.id.downloadBtn);

        /* initialize */
        videoPlayer = findViewById(R.id.videoPlayer);

        MethodUtils methodUtils = new MethodUtils(VideoPlayerActivity.this);
        methodUtils.checkInternetConnection();


        sharedPref = new SharedPref(this);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        try {
            // A null type sends even a SEND or VIEW intent down the extras branch. A SEND or VIEW
            // whose type names neither video nor audio leaves uri null.
            if ((Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action)) && type != null) {

                if (type.contains("video") || type.contains("audio")) {
                    ClipData clipData = intent.getClipData();
                    ClipData.Item item = null;
                    // Only the first ClipData item is used; any further items are ignored.
                    if (clipData != null && clipData.getItemCount() > 0) {
                        item = clipData.getItemAt(0);
                    }
                    if (item != null) {
                        uri = item.getUri();
                        // When the item carries text instead of a Uri, such as a shared link, that
                        // text is parsed as the source.
                        if (uri == null && item.getText() != null) {
                            uri = Uri.parse(item.getText().toString());
                        }
                        if (uri == null) {
                            Toast.makeText(this, "something went wrong!", Toast.LENGTH_SHORT).show();
                            // finish() does not return from onCreate. The remaining steps still
                            // run, and any exception they throw is dropped by the catch below.
                            finish();
                        }
                    } else {
                        uri = intent.getData();
                    }

                }
            } else {
                // A "url" extra on its own serves as both the play source and the download link.
                // When "uri" is present, it is the play source and vid_url is still read from
                // "url", which may be null.
                if (intent.getStringExtra("uri") == null) {
                    if (intent.getStringExtra("url") != null) {
                        uri = Uri.parse(intent.getStringExtra("url"));
                        vid_url = intent.getStringExtra("url");
                    } else {
                        Toast.makeText(this, "something went wrong!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {

                    if (intent.getStringExtra("uri") != null) {
                        uri = Uri.parse(intent.getStringExtra("uri"));
                        vid_url = intent.getStringExtra("url");
                    } else {
                        Toast.makeText(this, "something went wrong!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
            // The source is set only on a fresh creation. The title is the last path segment of
            // the Uri, so "/movies/clip.mp4" gives "clip.mp4".
            if (savedInstanceState == null && intent != null) {
                videoPlayer.setAutoPlay(true);
                videoPlayer.setSource(uri);
                videoPlayer.getToolbar().setTitle(new File(uri.getPath()).getName());
            }

            // The player's own toolbar becomes the action bar, with its back icon wired to
            // onBackPressed.
            setSupportActionBar(videoPlayer.getToolbar());
            videoPlayer.setHideControlsOnPlay(true);
            videoPlayer.getToolbar().setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_settings));
            videoPlayer.getToolbar().setNavigationIcon(R.drawable.abc_ic_ab_back_material);
            videoPlayer.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });


        } catch (Exception ignored) {
        }


        // Every player event handler is empty, so playback errors and completion cause no action
        // here.
        videoPlayer.setCallback(new VideoCallback() {
            @Override
            public void onStarted(FreeDownloaderVideoPlayer player) {
            }

            @Override
            public void onPaused(FreeDownloaderVideoPlayer player) {
            }

            @Override
            public void onPreparing(FreeDownloaderVideoPlayer player) {
            }

            @Override
            public void onPrepared(FreeDownloaderVideoPlayer player) {
            }

            @Override
            public void onBuffering(int percent) {
            }

            @Override
            public void onError(FreeDownloaderVideoPlayer player, Exception e) {
            }

            @Override
            public void onCompletion(FreeDownloaderVideoPlayer player) {
            }

            @Override
            public void onToggleControls(FreeDownloaderVideoPlayer player, boolean isShowing) {

            }
        });


        videoPlayer.getFullscreenBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // Only portrait and landscape are handled. Any other reported orientation
                    // leaves the request unchanged.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } catch (Exception ignored) {
                }
            }
        });


        try {
            videoPlayer.enableSwipeGestures(getWindow());
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The fullscreen icon matches the orientation at creation time, and portrait is
                // requested right after.
                videoPlayer.getFullscreenBtn().setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_exit_fullscreen));
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                videoPlayer.getFullscreenBtn().setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen));
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoPlayer.setBottomProgressBarVisibility(true);
        } catch (Exception ignored) {
        }
        if (vid_url != null && vid_url.contains("http")) {
            downloadBtn.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
            downloadBtn.setAnimation(animation);
        } else {
            downloadBtn.setVisibility(View.GONE);
        }

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "HH" is the 24-hour field, so 13:05:09 and 01:05:09 give different names.
                String filename = "Video" + " - " + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".mp4";
                // Checked again at click time; without a web link, the click only shows a toast.
                if (vid_url != null && vid_url.contains("http")) {
                    MethodUtils methodUtils = new MethodUtils(VideoPlayerActivity.this);
                    methodUtils.startDownload(vid_url, filename);
                } else {
                    Toast.makeText(VideoPlayerActivity.this, "something went wrong!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        try {
            //While the player is locked, back has to be pressed twice within two seconds to exit
            if (videoPlayer.isPlayerLocked()) {
                // A second press within the 2000 ms window exits straight away.
                if (doubleBackToExitPressedOnce) {

                    finish();
                    return;
                }

                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT)
                        .show();

                // Clears the flag after 2000 ms, so a later single press only repeats the toast.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
            //Load an ad and close the activity
            else {
                MethodUtils.getAdmobInstance(this).loadAd();
                finish();
            }
        } catch (Exception ignored) {
            // If anything above throws, for example because the player view is missing, the
            // activity still closes.
            finish();
        }
    }

}
