/*
 * Stand-in for the maker's video player library (not available): the player's callbacks.
 */
package com.vidzone.videoplayer;

public interface VideoCallback {
    void onStarted(FreeDownloaderVideoPlayer player);

    void onPaused(FreeDownloaderVideoPlayer player);

    void onPreparing(FreeDownloaderVideoPlayer player);

    void onPrepared(FreeDownloaderVideoPlayer player);

    void onBuffering(int percent);

    void onError(FreeDownloaderVideoPlayer player, Exception e);

    void onCompletion(FreeDownloaderVideoPlayer player);

    void onToggleControls(FreeDownloaderVideoPlayer player, boolean isShowing);
}
