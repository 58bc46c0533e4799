/*
 * Probes one URL by opening an HTTP connection and reading its content type, while subclasses
 * supply the three callbacks. The constructor only stores the link, page and title, and start does
 * the work. Each call to start opens a new thread, so the same object can be probed more than
 * once. Only onVideoFound is posted to the main looper. The start and finish callbacks run on the
 * worker thread, so a subclass that touches views in them must switch threads itself.
 */
package com.selredex.videodownloader.allvideo;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks, off the main thread, whether a resource loaded by a page is a video: a content type
 * starting with "video" makes onVideoFound run on the main thread with its size, type and link.
 * onStartInspectingURL and onFinishedInspectingURL run on the worker thread around the check.
 */
public abstract class VideoContentSearch {
    /**
     * The link that is requested. It is also the link handed to onVideoFound.
     */
    private final String url;
    /**
     * The page the resource came from. Its host is passed on as website.
     */
    private final String page;
    private final String title;

    public VideoContentSearch(Context context, String url, String page, String title) {
        this.url = url;
        this.page = page;
        this.title = title;
    }

    public abstract void onStartInspectingURL();

    public abstract void onFinishedInspectingURL(boolean finished);

    public abstract void onVideoFound(String size, String type, String link, String name, String page,
                                      boolean chunked, String website);

    public void start() {
        new Thread(() -> {
            onStartInspectingURL();
            boolean found = false;
            try {
                // openConnection alone sends nothing. The request is made when the content type is
                // read below.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                String type = connection.getContentType();
                // Case is ignored, so "Video/MP4" matches. A null type, with no header or a failed
                // request, counts as not a video.
                if (type != null && type.toLowerCase().startsWith("video")) {
                    found = true;
                    // getContentLength gives -1 when the length is unknown, so size can be the
                    // text "-1".
                    String size = String.valueOf(connection.getContentLength());
                    // getHost is null when page has no host part, and that null is passed on as
                    // website.
                    String website = Uri.parse(page).getHost();
                    // The chunked argument is always false on this route.
                    new Handler(Looper.getMainLooper()).post(() ->
                            onVideoFound(size, type, url, title, page, false, website));
                }
                connection.disconnect();
            } catch (Exception ignored) {
            }
            // Runs even after an exception, with found false unless a video was seen first. It can
            // run before the posted onVideoFound does.
            onFinishedInspectingURL(found);
        }).start();
    }
}
