/*
 * Turns a Likee page link into a direct video URL. It downloads the page with Jsoup on an
 * AsyncTask, pulls out the JSON assigned to window.data with a regex, and reads its video_url
 * field. The result or an error message goes to the CallBack from onPostExecute on the main
 * thread. Each DownloadVideo call starts a new task.
 */
package com.selredex.videodownloader.allvideo.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class LikeeDownloadUtils {
    CallBack callBack;
    String VideoUrl;
    private String likeeUrl;
    /**
     * The lazy match stops at the first "};" after the opening brace, and since "." does not match
     * line breaks, the JSON must sit on one line.
     */
    Pattern pattern = Pattern.compile("window\\.data \\s*=\\s*(\\{.+?\\});");

    public interface CallBack {
        public void onSuccess(String videoUrl);

        public void onFailed(String message);
    }

    public LikeeDownloadUtils(String likeeUrl, CallBack callBack) {
        this.likeeUrl = likeeUrl;
        this.callBack = callBack;
    }

    private String getHttpsUrl(String url) {
        if (!url.contains("https")) {
            return url.replace("http", "https");
        }
        return url;
    }

    public void DownloadVideo() {
        new callGetLikeeData().execute(getHttpsUrl(likeeUrl));
    }

    @SuppressLint("StaticFieldLeak")
    class callGetLikeeData extends AsyncTask<String, Void, Document> {
        /**
         * Stays null when the download fails; onPostExecute then throws on it and reports
         * "something went wrong!".
         */
        Document likeeDoc;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Document doInBackground(String... params) {
            try {
                likeeDoc = Jsoup.connect(params[0]).get();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("ContentValues", "doInBackground: Error");
            }
            return likeeDoc;
        }

        @Override
        protected void onPostExecute(Document likeeDoc) {
            try {
                // Pull the JSON assigned to window.data out of the page source
                String dataLine = "";
                Matcher matcher = pattern.matcher(likeeDoc.toString());
                // Only the last match in the page is kept.
                while (matcher.find()) {
                    dataLine = matcher.group();
                    // The literal expects one space on each side of "="; other whitespace allowed
                    // by the pattern leaves the prefix in place and makes the JSON parse fail.
                    dataLine = dataLine.replaceFirst("window.data = ", "");
                    // Removes every semicolon in the match, not only the trailing one.
                    dataLine = dataLine.replace(";", "");
                }
                // With no match dataLine is "", the constructor throws, and the outer catch
                // reports failure.
                JSONObject dataObj = new JSONObject(dataLine);
                // Every "_4" is removed, e.g. ".../abc_4.mp4" becomes ".../abc.mp4"; a missing key
                // throws into the outer catch.
                String videoUrl = dataObj.getString("video_url").replace("_4", "");
                VideoUrl = videoUrl;

                if (!VideoUrl.equals("")) {
                    // If onSuccess throws, onFailed is also called after it.
                    try {
                        callBack.onSuccess(VideoUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onFailed("something went wrong!");
                    }
                } else {
                    callBack.onFailed("Wrong url");
                    Log.e("onPostExecuteEonWrong", "Wrong url");
                }
            } catch (Exception e) {
                e.printStackTrace();
                callBack.onFailed("something went wrong!");
            }
        }
    }
}
