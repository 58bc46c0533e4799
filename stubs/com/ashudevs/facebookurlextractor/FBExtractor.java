/*
 * Stand-in for the Facebook URL extractor library (not served): fetches a Facebook page and
 * extracts its video URL (HD first, then SD, then the og:video tag). Answers on the main thread.
 */
package com.ashudevs.facebookurlextractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.jsoup.Jsoup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class FBExtractor {
    private static final Pattern[] VIDEO_PATTERNS = {
            Pattern.compile("\"(?:hd_src|playable_url_quality_hd)\":\"([^\"]+)\""),
            Pattern.compile("\"(?:sd_src|playable_url)\":\"([^\"]+)\""),
            Pattern.compile("<meta property=\"og:video(?::url)?\" content=\"([^\"]+)\""),
    };

    protected abstract void onExtractionComplete(FBFile fbFile);

    protected abstract void onExtractionFail(String error);

    public void Extractor(Context context, String url) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String page = Jsoup.connect(url).ignoreContentType(true).execute().body();
                String videoUrl = findVideoUrl(page);
                main.post(() -> {
                    if (videoUrl != null) {
                        onExtractionComplete(new FBFile(videoUrl));
                    } else {
                        onExtractionFail("No video found on this page.");
                    }
                });
            } catch (Exception e) {
                main.post(() -> onExtractionFail(String.valueOf(e.getMessage())));
            }
        }).start();
    }

    static String findVideoUrl(String page) {
        for (Pattern pattern : VIDEO_PATTERNS) {
            Matcher matcher = pattern.matcher(page);
            if (matcher.find()) {
                return matcher.group(1).replace("\\/", "/").replace("\\u0025", "%").replace("&amp;", "&");
            }
        }
        return null;
    }
}
