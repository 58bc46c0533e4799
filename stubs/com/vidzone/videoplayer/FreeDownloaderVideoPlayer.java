/*
 * Stand-in for the maker's video player library (not available): a player view on the
 * platform's VideoView/MediaPlayer with a toolbar, a full-screen button and a bottom progress bar.
 * A tap shows or hides the controls; a vertical swipe sets the window's brightness.
 */
package com.vidzone.videoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

public class FreeDownloaderVideoPlayer extends FrameLayout {
    private final VideoView videoView;
    private final Toolbar toolbar;
    private final ImageButton fullscreenBtn;
    private final ProgressBar bottomProgressBar;
    private VideoCallback callback;
    private boolean autoPlay;
    private boolean hideControlsOnPlay;
    private boolean playerLocked;

    public FreeDownloaderVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        toolbar = new Toolbar(context);
        toolbar.setTitleTextColor(0xFFFFFFFF);
        toolbar.setBackgroundColor(0x80000000);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        fullscreenBtn = new ImageButton(context);
        fullscreenBtn.setBackgroundColor(0);
        addView(fullscreenBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        bottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bottomProgressBar.setVisibility(GONE);
        addView(bottomProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        videoView.setOnPreparedListener(mp -> {
            bottomProgressBar.setMax(mp.getDuration());
            if (callback != null) callback.onPrepared(this);
            if (autoPlay) start();
        });
        videoView.setOnCompletionListener(mp -> {
            if (callback != null) callback.onCompletion(this);
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            if (callback != null) callback.onError(this, new Exception("Playback error " + what + "/" + extra));
            return true;
        });
        setOnClickListener(v -> setControlsShowing(toolbar.getVisibility() != VISIBLE));
    }

    public void setSource(Uri source) {
        if (callback != null) callback.onPreparing(this);
        videoView.setVideoURI(source);
    }

    private void start() {
        videoView.start();
        if (callback != null) callback.onStarted(this);
        if (hideControlsOnPlay) setControlsShowing(false);
        post(progressUpdater);
    }

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            bottomProgressBar.setProgress(videoView.getCurrentPosition());
            if (videoView.isPlaying()) postDelayed(this, 500);
        }
    };

    private void setControlsShowing(boolean showing) {
        toolbar.setVisibility(showing ? VISIBLE : GONE);
        fullscreenBtn.setVisibility(showing ? VISIBLE : GONE);
        if (callback != null) callback.onToggleControls(this, showing);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setHideControlsOnPlay(boolean hideControlsOnPlay) {
        this.hideControlsOnPlay = hideControlsOnPlay;
    }

    public void setCallback(VideoCallback callback) {
        this.callback = callback;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ImageButton getFullscreenBtn() {
        return fullscreenBtn;
    }

    public void setBottomProgressBarVisibility(boolean visible) {
        bottomProgressBar.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isPlayerLocked() {
        return playerLocked;
    }

    public void enableSwipeGestures(Window window) {
        setOnTouchListener(new OnTouchListener() {
            float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE && getHeight() > 0) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    float current = lp.screenBrightness < 0 ? 0.5f : lp.screenBrightness;
                    lp.screenBrightness = Math.max(0.01f, Math.min(1f, current + (startY - event.getY()) / getHeight()));
                    window.setAttributes(lp);
                    startY = event.getY();
                }
                return false;
            }
        });
    }
}
