/*
 * Runs one AsyncTask that turns a page URL containing "video" into a JSON request on the same
 * host. It pulls out an SD stream URL and a title and reports them to a CompleteListener on the UI
 * thread. onPreExecute cancels the task when "video" is absent, so onCancelled runs in place of
 * onPostExecute and the listener is never called. Otherwise it shows a non-cancelable dialog
 * unless the task is only checking. doInBackground writes mVideoQuality and mVideoTitle, which
 * onPostExecute reads after dismissing the dialog.
 */
package com.selredex.videodownloader.allvideo.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DMDownloadService extends AsyncTask<Void, Void, Void> {

    private String mUrl = "";
    private CompleteListener mListener;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private String mVideoQuality = "";
    private String mVideoTitle = "";
    /**
     * When true, no dialog is shown and an empty result leads to onFailure. When false, the dialog
     * is shown and onSuccess is always called.
     */
    private boolean mJustChecking;

    /**
     * The dialog is built here on the calling thread, so the Context must be able to create a
     * ProgressDialog. The url and listener must be non-null, since later steps call methods on
     * both without checks.
     */
    public DMDownloadService(Context context, String url, boolean isJustChecking, CompleteListener listener) {
        this.mContext = context;
        this.mUrl = url;
        this.mJustChecking = isJustChecking;
        this.mListener = listener;
        initProgressDialog();
    }


    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("Fetching video...");
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        // With cancel(true) this early the background work never starts, and AsyncTask calls
        // onCancelled instead of onPostExecute.
        if (!mUrl.contains("video")){
            cancel(true);
            return;
        }
        if (!mJustChecking) {
            mProgressDialog.show();
        }
        mVideoQuality = "";
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Playlist URLs lose their query string. For example, ".../video/x?playlist=y" becomes
        // ".../video/x".
        if (mUrl.contains("playlist") && mUrl.contains("?")) {
            int position = mUrl.indexOf("?");
            mUrl = mUrl.substring(0, position);
        }
        // If "dailymotion.com" is absent, indexOf returns -1, so the insert index becomes 14.
        StringBuilder builder = new StringBuilder(mUrl);
        // Inserts right after the host, e.g. at index 27 for "https://www.dailymotion.com/video/…",
        // so a 40-character URL becomes 45 characters with "/json" starting at index 27.
        builder.insert(mUrl.indexOf("dailymotion.com") + 15, "/json");
        // Limits the response to the title and stream_h264_sd_url fields.
        builder.append("?fields=title,stream_h264_sd_url");
        String qualityValue = getRemoteContent(new String(builder));
        // Null means the request threw and empty means an empty body. Either way mVideoQuality
        // stays empty, so a checking caller gets onFailure and a downloading caller gets onSuccess
        // with an empty URL.
        if (qualityValue == null || qualityValue.isEmpty()) {
            Log.d("videourl", "null");
            return null;
        }
        //parse json and get video quality
        try {
            JSONObject jsonObject = new JSONObject(qualityValue);
            // A field whose value reads back as the text "null" counts as absent, so mVideoQuality
            // stays empty.
            if (jsonObject.has("stream_h264_sd_url") && !jsonObject.getString("stream_h264_sd_url").equalsIgnoreCase("null")
            ) {
                mVideoQuality = jsonObject.getString("stream_h264_sd_url");
            }
            // getString throws if title is missing; the catch keeps any stream URL already stored
            // and leaves the title empty.
            mVideoTitle = jsonObject.getString("title");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Returns the body decoded as UTF-8, or null when any step throws. Failures are only logged
     * and are never passed to the listener.
     */
    private String getRemoteContent(String url) {
        String result = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = client.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            result = EntityUtils.toString(httpEntity, "UTF-8");
        } catch (Exception e) {
            Log.d("videourl", "" + e);
        }
        Log.d("videourl", "" + result);
        return result;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        dismissDialog();
        // Checking mode needs a non-empty stream URL before it calls onSuccess. Download mode
        // always calls onSuccess, even with an empty URL or title.
        if (mJustChecking) {
            if(mVideoQuality != null && !mVideoQuality.isEmpty()) {
                mListener.onSuccess(mVideoQuality, mVideoTitle);
            } else {
                mListener.onFailure();
            }
        } else {
            mListener.onSuccess(mVideoQuality, mVideoTitle);
        }
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Both callbacks arrive on the UI thread through onPostExecute, and neither arrives if the
     * task was cancelled.
     */
    public interface CompleteListener {
        void onSuccess(String resultFileUrl, String title);

        void onFailure();
    }


}
