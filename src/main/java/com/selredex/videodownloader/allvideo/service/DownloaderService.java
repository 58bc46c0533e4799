/*
 * Turns a shared post link into a direct media URL and hands it to the DownloaderInterface as a
 * video, image or gif, or sends a message through onFailed. Each public entry point serves one
 * source. Instagram links are either sent to a JSON endpoint (the link with its query removed and
 * "?__a=1" added) or, in downloadInstagram, fetched as HTML and scanned for og:video/og:image meta
 * tags. Twitter links become a numeric tweet id that is looked up through the Twitter SDK, while
 * Dailymotion and Likee links go to helper classes whose callbacks are relayed. Network results
 * arrive later through the callback, not as return values.
 */
package com.selredex.videodownloader.allvideo.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.selredex.videodownloader.allvideo.interfaces.DownloaderInterface;
import com.selredex.videodownloader.allvideo.utils.LikeeDownloadUtils;
import com.selredex.videodownloader.allvideo.utils.SourceInstagram;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloaderService {
    /**
     * Receives the results and failure messages produced by the methods below; set once in the
     * constructor.
     */
    DownloaderInterface downloaderInterface;
    Context context;

    /**
     * The context is used to build Volley queues, to reach the connectivity service and to start
     * the Dailymotion helper.
     */
    public DownloaderService(Context context, DownloaderInterface downloaderInterface) {
        this.context = context;
        this.downloaderInterface = downloaderInterface;
    }

    public void downloadDailymotion(String url) {
        // Only links containing "video" reach the helper; anything else, including null, fails at
        // once with "Invalid link!".
        if (url != null && url.contains("video")) {
            new DMDownloadService(context, url, true,
                    new DMDownloadService.CompleteListener() {
                        @Override
                        public void onSuccess(String url, String pageTitle) {
                            // A success that carries a null or empty URL is reported as a failure,
                            // so the callback never receives an empty link.
                            if (url != null && !url.isEmpty()) {
                                downloaderInterface.video(url);
                            } else {
                                downloaderInterface.onFailed("Something went wrong!");
                            }
                        }

                        @Override
                        public void onFailure() {
                            downloaderInterface.onFailed("Failed to get video.");
                        }
                    }).execute();
        } else downloaderInterface.onFailed("Invalid link!");
    }


    /**
     * Removes one known tracking query, appends "?__a=1" and reads graphql.shortcode_media from
     * the JSON reply. An empty link is only logged, so no callback fires in that case.
     */
    public void downloadInstagram_2(String instaVideo) {
        // Slot 0 holds the video URL and slot 1 the image URL; a final array lets the anonymous
        // listener write to it.
        String finalVideoUrl[] = new String[2];
        RequestQueue queue = Volley.newRequestQueue(context);
        if (TextUtils.isEmpty(instaVideo)) {
            Log.e("Error", "link is empty.");
        } else {
            // Only the first matching suffix in this chain is removed, so a link carrying two of
            // these queries keeps the second one.
            if (instaVideo.contains("?utm_source=ig_web_copy_link")){
                instaVideo = instaVideo.replace("?utm_source=ig_web_copy_link", "");
            }
            else if(instaVideo.contains("?utm_source=ig_web_button_share_sheet")) {
                instaVideo = instaVideo.replace("?utm_source=ig_web_button_share_sheet", "");
            }
            else if(instaVideo.contains("?utm_medium=share_sheet")) {
                instaVideo = instaVideo.replace("?utm_medium=share_sheet", "");
            }else if(instaVideo.contains("?utm_medium=copy_link")) {
                instaVideo = instaVideo.replace("?utm_medium=copy_link", "");
            }else if(instaVideo.contains("?igshid=")) {
                int subIndex = instaVideo.indexOf("?igshid=");
                // Everything from "?igshid=" to the end is cut, e.g. ".../p/abc/?igshid=xyz"
                // becomes ".../p/abc/".
                instaVideo =  instaVideo.replace(instaVideo.substring(subIndex, instaVideo.length()), "");
            }

            String completeUrl = instaVideo + "?__a=1";
            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, completeUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONObject jsonObject = null;
                        // Each lookup has its own catch, so a missing key leaves its variable
                        // null; the next lookup on that null throws NullPointerException, which
                        // the outer catch turns into onFailed("Error!").
                        try {
                            jsonObject = response.getJSONObject("graphql");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONObject shortCodeMedia = null;
                        try {
                            shortCodeMedia = jsonObject.getJSONObject("shortcode_media");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            finalVideoUrl[0] = shortCodeMedia.getString("video_url");   //For video url
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            finalVideoUrl[1] = shortCodeMedia.getString("display_url");   //For image url
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A post that has both keys is reported as a video; display_url is used
                        // only when video_url was absent.
                        if (finalVideoUrl[0] != null) {
                            downloaderInterface.video(
                                    finalVideoUrl[0]);
                        } else if (finalVideoUrl[1] != null) {
                            downloaderInterface.image(finalVideoUrl[1]);

                        } else {
                            downloaderInterface.onFailed("Error!");
                        }
                    } catch (Exception e) {
                        downloaderInterface.onFailed("Error!");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VideoURLErrors", "Something went wrong"+error);
                    downloaderInterface.onFailed("Something went wrong");
                }
            }
            );
            queue.add(objectRequest);
        }
    }

    public void fetchInstagramData(String instaVideo) {
        ArrayList<String> finalVideoUrl = new ArrayList<>();

        if (instaVideo.matches("https://www.instagram.com/(.*)")) {
            String[] temporaryUrl = instaVideo.split(Pattern.quote("?"));
            String downloadUrl = temporaryUrl[0] + "?__a=1";

            // Connectivity is checked before anything is queued, so an offline call fails at once
            // with a message instead of waiting on a request.
            if (isNetworkAvailable()) {
                RequestQueue queue = Volley.newRequestQueue(context);
                JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, downloadUrl, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jsonObject = response.getJSONObject("graphql");
                            JSONObject shortCodeMedia = jsonObject.getJSONObject("shortcode_media");
                            boolean isItVideo = shortCodeMedia.getBoolean("is_video");

                            if (isItVideo) {
                                String downloadVideoUrl = shortCodeMedia.getString("video_url");
                                downloaderInterface.video(downloadVideoUrl);
                            } else {
                                String downloadImageUrl = shortCodeMedia.getString("display_url");
                                downloaderInterface.image(downloadImageUrl);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            downloaderInterface.onFailed("Not supported.");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        downloaderInterface.onFailed("Something went wrong.");
                    }
                });
                queue.add(objectRequest);
            } else {
                downloaderInterface.onFailed("No internet connection.");
            }
        } else {
            downloaderInterface.onFailed("Not supported.");
        }

    }

    /**
     * Uses the same link checks as fetchInstagramData but reads graphql.user.profile_pic_url_hd
     * and reports it as an image.
     */
    public void fetchInstagramDp(String instaVideo) {

        if (instaVideo.matches("https://www.instagram.com/(.*)")) {
            String[] temporaryUrl = instaVideo.split(Pattern.quote("?"));
            String downloadUrl = temporaryUrl[0] + "?__a=1";

            if (isNetworkAvailable()) {
                RequestQueue queue = Volley.newRequestQueue(context);
                JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, downloadUrl, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jsonObject = null;

                            // As in downloadInstagram_2, a missing key leaves a null that makes
                            // the next lookup throw; the inner catch at profile_pic_url_hd or the
                            // outer catch then reports "Not supported.".
                            try {
                                jsonObject = response.getJSONObject("graphql");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            JSONObject user = null;

                            try {
                                user = jsonObject.getJSONObject("user");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                String downloadImageUrl = user.getString("profile_pic_url_hd");
                                downloaderInterface.image(downloadImageUrl);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                downloaderInterface.onFailed("Not supported.");
                            }

                        } catch (Exception e) {
                            e.getMessage();
                            downloaderInterface.onFailed("Not supported.");
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        downloaderInterface.onFailed("Something went wrong.");
                    }
                });
                queue.add(objectRequest);
            } else {
                downloaderInterface.onFailed("No internet connection.");
            }
        } else {
            downloaderInterface.onFailed("Not supported.");
        }

    }

    //Checking if Network is available

    public boolean isNetworkAvailable() {
        // Returns true only when an active network exists and reports itself connected; a null
        // NetworkInfo means there is no active network.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Queue used by viewPageSource; it is assigned in downloadInstagram, so viewPageSource depends
     * on that method having run first.
     */
    RequestQueue queue;

    /**
     * Passes the input and a URL-shaped pattern to SourceInstagram.getURL, then fetches the page
     * only when the result mentions instagram.com.
     */
    public void downloadInstagram(String url) {

        String igUrl = "";
        try {
            igUrl = SourceInstagram.getURL(url, "(http(s)?:\\/\\/(.+?\\.)?[^\\s\\.]+\\.[^\\s\\/]{1,9}(\\/[^\\s]+)?)");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        queue = Volley.newRequestQueue(context);

        // If getURL threw, igUrl is still "", the check finds nothing, and neither a request nor a
        // callback happens.
        if (checkForEmptyUrl(igUrl)) {
            viewPageSource(igUrl);
        }
    }

    /**
     * Returns the content attribute of the first og:video meta tag written in exactly this quoted
     * form; the lazy group stops at the first closing quote before " />". Returns null when no tag
     * matches.
     */
    String getVideoUrl(String content) {
        String regex = "<meta property=\"og:video\" content=\"(.*?)\" />";
        Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            return matcher.group(1); //this variable should contain the link URL
        }

        return null;
    }

    /**
     * Downloads the page as plain text and reads the og:video and og:image meta tag contents from
     * it through SourceInstagram.getURL.
     */
    public void viewPageSource(String url) {

        StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response: ", response.toString());

                        if (response != null) {
                            String data = response.toString();


                            String videoUrl = SourceInstagram.getURL(data, "property=\"og:video\" content=\"([^\"]+)\"");
                            String imageUrl = SourceInstagram.getURL(data, "property=\"og:image\" content=\"([^\"]+)\"");
                            // A page carrying both tags is reported as a video only; the image is
                            // used when the video result is empty.
                            if (!videoUrl.isEmpty()) {
                                downloaderInterface.video(videoUrl);
                            } else if (!imageUrl.isEmpty()) {
                                downloaderInterface.image(imageUrl);
                            } else {
                                downloaderInterface.onFailed("Failed to Fetch Data");
                            }
                        } else {
                            downloaderInterface.onFailed("Failed to Fetch Data");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                downloaderInterface.onFailed("Please Check If Your Url is Correct!");
            }
        });

        queue.add(strRequest);
    }

    /**
     * Despite the name, returns true when "instagram.com" occurs anywhere in the URL, because find
     * looks for a match at any position rather than the whole string.
     */
    private boolean checkForEmptyUrl(String url) {
        boolean status = false;

        Pattern pattern = Pattern.compile("instagram.com");
        Matcher matcher = pattern.matcher(url);

        if (matcher.find()) {
            status = true;
        }

        return status;
    }


    public void downloadTwitter(String url) {
        // Requires a non-empty link containing "twitter.com/"; other input shows the correct-url
        // message.
        if (url.length() > 0 && url.contains("twitter.com/")) {
            //use to read entered video tweet url and retrieve tweet id from it as Long integer
            Long mTweetID = getTweetId(url);
            // String.valueOf on a null Long gives "null", but that text is only used after the
            // null check below.
            String mTweetID2 = String.valueOf(mTweetID);
            //now pass the tweet id to the next function to return actual video link
            if (mTweetID != null) {
                // A null id has already triggered alertNoUrl inside getTweetId, so no second
                // message is sent here.
                getTweetLink(mTweetID, mTweetID2);
            }
        } else alertNoUrl();
    }


    /**
     * Looks up the tweet through the SDK's statuses service and inspects only the first media
     * entry. fname, the tweet id as text, gets ".mp4" or ".gif" added, and that extension later
     * picks the callback.
     */
    public void getTweetLink(Long mTweetID, final String fname) {
        //look up the tweet and pass its video or gif link on
        TwitterCore.getInstance().getApiClient().getStatusesService().show(mTweetID, null, null, null).enqueue(new Callback<Tweet>() {
            @Override
            public void success(Result<Tweet> result) {

                //if tweet contains neither media nor video(s) and gifs, please alert
                if (result.data.extendedEtities == null || result.data.extendedEtities.media == null) {
                    alertNoMedia();
                }
                //if tweet does not contain any video or gif, please alert
                else {
                    // Media types other than video and animated_gif, such as a photo, end here
                    // with alertNoVideo.
                    if (!result.data.extendedEtities.media.get(0).type.equals("video") &&
                            !result.data.extendedEtities.media.get(0).type.equals("animated_gif")) {
                        alertNoVideo();
                    } else {
                        //if the tweet has video or gif
                        String appendString = null;
                        if (result.data.extendedEtities.media.get(0).type.equals("video"))
                            appendString = ".mp4";
                        else appendString = ".gif";

                        String new_file_name = fname + appendString;
                        // Starts from the first variant's URL; the loop below walks the variants
                        // in order until a URL contains ".mp4".
                        String reLink = result.data.extendedEtities.media.get(0).videoInfo.variants.get(0).url;
                        //checks if url for mp4 media file exists by checking if .mp4
                        //is present in url
                        final int[] temp = {0};

                        // temp starts at 0, so the first pass reads variant 0 again. Example:
                        // variants [stream, mp4] give index 0 on the first pass and index 1 on the
                        // second, whose ".mp4" URL ends the loop. Running past the last variant
                        // throws IndexOutOfBoundsException, and the last URL read is used.
                        while (!(reLink.contains(".mp4"))) {
                            try {
                                if (result.data.extendedEtities.media.get(0).videoInfo.variants.get(temp[0]) != null) {
                                    reLink = result.data.extendedEtities.media.get(0).
                                            videoInfo.variants.get(temp[0]).url;//try other variants
                                    temp[0] = temp[0] + 1;//increment variants till .mp4 is found
                                }
                            } catch (IndexOutOfBoundsException e) {
                                //no mp4 variant, use the last one found
                                downloadVideo(reLink, new_file_name);
                                return;
                            }
                        }

                        //call download video function
                        downloadVideo(reLink, new_file_name);
                    }
                }
            }

            @Override
            public void failure(TwitterException e) {
                downloaderInterface.onFailed("Request Failed: Check your internet connection");
            }
        });
    }

    private void downloadVideo(String vidLink, String new_file_name) {
        // Picks the callback from the file name: "123.mp4" contains "mp4" and goes to video, while
        // "123.gif" goes to gif.
        if (new_file_name.contains("mp4"))
            downloaderInterface.video(vidLink);
        else downloaderInterface.gif(vidLink);
    }

    private void alertNoVideo() {
        downloaderInterface.onFailed("The url entered contains no video or gif file");

    }

    private void alertNoMedia() {
        downloaderInterface.onFailed("The url entered contains no media file");

    }

    //force user to enter twitter url
    private void alertNoUrl() {
        downloaderInterface.onFailed("Enter a correct tweet url");
    }

    //get tweet Id from Url entered by splitting the entered url by "/"
    // and taking the sixth element of it, splitting by "?" and returning the tweet as
    //long integer
    private Long getTweetId(String mUrl) {
        try {
            String[] values = mUrl.split("\\/");
            String values2 = values[5];
            String[] Id = values2.split("\\?");
            String TweetId = Id[0];

            return Long.parseLong(TweetId);

        } catch (Exception e) {
            Log.d("TAG", "getTweetId: " + e.getLocalizedMessage());
            alertNoUrl();
            return null;
        }
    }

    public void likeeDownload(String url) {
        // Relays the helper's outcome: a success link is reported as a video, and the helper's
        // error text is passed on unchanged.
        LikeeDownloadUtils likeeDownloadUtils = new LikeeDownloadUtils(url, new LikeeDownloadUtils.CallBack() {
            @Override
            public void onSuccess(String link) {
                downloaderInterface.video(link);
            }

            @Override
            public void onFailed(String error) {

                downloaderInterface.onFailed(error);
            }
        });
        // The helper is started right after its callback is set up; results arrive through the
        // callback above.
        likeeDownloadUtils.DownloadVideo();

    }


}
