/*
 * Each DownloadVideo call produces exactly one of the two callbacks. The id check runs on the
 * calling thread. The config request, JSON parsing and file choice run on a new thread, and the
 * answer is posted to the main looper. Any failure in the request or the parsing is swallowed and
 * reported as "Video not found!".
 */
package com.selredex.videodownloader.allvideo.utils;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the mp4 of a Vimeo video: reads the player configuration of the video id in url and
 * passes on its widest progressive file; onError otherwise. Both answers come on the main thread.
 */
public abstract class VimeoUtils {
    /**
     * The greedy prefix makes the last digit run after a slash win:
     * "vimeo.com/channels/staff/123456" gives 123456, and "vimeo.com/123abc" gives 123.
     */
    private static final Pattern VIDEO_ID = Pattern.compile("vimeo\\.com/(?:.*/)?(\\d+)");
    private final String url;

    public VimeoUtils(String url) {
        this.url = url;
    }

    protected abstract void onGettingLink(String videoUrl);

    protected abstract void onError(String errMsg);

    public void DownloadVideo() {
        Handler main = new Handler(Looper.getMainLooper());
        Matcher matcher = VIDEO_ID.matcher(url);
        // A URL with no numeric id makes no network request. onError is still posted, so it
        // arrives after this method returns.
        if (!matcher.find()) {
            main.post(() -> onError("Invalid link!"));
            return;
        }
        String configUrl = "https://player.vimeo.com/video/" + matcher.group(1) + "/config";
        new Thread(() -> {
            String link = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(configUrl).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    // The whole body is buffered in memory before parsing.
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    MethodUtils.copy(in, body);
                    // The files sit under request.files.progressive. A missing key throws, leaves
                    // link null and ends in the not-found error.
                    JSONArray files = new JSONObject(body.toString("UTF-8")).getJSONObject("request")
                            .getJSONObject("files").getJSONArray("progressive");
                    // Starting at -1 lets the first entry win even when it has no width, since
                    // optInt gives 0. Widths 640, 1280 and 960 keep the 1280 link. Equal widths
                    // keep the earlier one.
                    int width = -1;
                    for (int i = 0; i < files.length(); i++) {
                        JSONObject file = files.getJSONObject(i);
                        if (file.optInt("width") > width) {
                            width = file.optInt("width");
                            link = file.getString("url");
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            // Copied into an effectively final local so the posted lambda can capture it.
            String found = link;
            main.post(() -> {
                if (found != null) {
                    onGettingLink(found);
                } else {
                    onError("Video not found!");
                }
            });
        }).start();
    }
}
