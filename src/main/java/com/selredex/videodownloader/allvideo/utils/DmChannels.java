/*
 * Fetches video lists for eight fixed Dailymotion channels in parallel and tells a listener once
 * every channel has answered. fetchVideos builds the channel list and starts an ad fetch unless a
 * preference says otherwise. It then either reports completion at once from the static map or
 * enqueues one Retrofit call per channel. Each answer either stores a list in videoListHashMap or
 * counts a failure, and checkComplete compares that total with the channel count. The map and
 * adsData are static, so they are shared by every instance and outlive it.
 */
package com.selredex.videodownloader.allvideo.utils;

import android.app.Activity;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.interfaces.AdsApiInterface;
import com.selredex.videodownloader.allvideo.interfaces.DmApiInterface;
import com.selredex.videodownloader.allvideo.models.Channels;
import com.selredex.videodownloader.allvideo.models.CustomAd;
import com.selredex.videodownloader.allvideo.models.DmVideoInfo;
import com.selredex.videodownloader.allvideo.models.VideoList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DmChannels
{
    /**
     * Filled lazily by getChannelList and never cleared.
     */
    private ArrayList<Channels> channels = new ArrayList<>();
    /**
     * Written only by fetchAds; it stays null until an ad response arrives, or if the body is
     * null.
     */
    public static List<CustomAd> adsData;

    /**
     * The key is the channel named by each list's first video. Completion is detected when the
     * map size and the failed channels add up to the channel count, currently 8.
     */
    public static HashMap<String, List<DmVideoInfo>> videoListHashMap = new HashMap<>();
    /**
     * May be null; each completion path checks before calling it.
     */
    CompleteListener completeListener;
    // Channels of this fetch that answered with no list; they count towards completion.
    private int failed;

    /**
     * Each channel call appends "channel/<id>/" to this.
     */
    private final String DM_BASE_URL = "https://api.dailymotion.com/";

    public DmChannels(CompleteListener completeListener)
    {
        this.completeListener = completeListener;
    }

    /**
     * Fills the list only on the first call, so repeated calls never add duplicates; the eight
     * entries keep this fixed order.
     */
    public ArrayList<Channels> getChannelList()
    {
        if (channels.size() == 0)
        {
            channels.addAll(Arrays.asList(
                    new Channels("fun", "Fun"),
                    new Channels("music", "Music"),
                    new Channels("sport", "Sports"),
                    new Channels("shortfilms", "Movie"),
                    new Channels("videogames", "Games"),
                    new Channels("travel", "Travel"),
                    new Channels("tech", "Tech"),
                    new Channels("creation", "Creativity")));
        }

        return channels;
    }

    public void fetchVideos(Activity activity) {
        getChannelList();
        SharedPrefs pref = SharedPrefs.getInstance(activity);
        // Ads are fetched unless this flag has been stored as true.
        boolean ad_free_vidzone = pref.getSpBoolean("ad_free_vidzone",false);
        if (!ad_free_vidzone)
            fetchAds(activity);
        // Because the map is static, a previous fetch that stored all eight lists lets a new
        // instance complete without any network call; with no listener the check falls through and
        // every channel is fetched again.
        if (videoListHashMap.size() == getChannelList().size()) {
            if (completeListener != null) {
                completeListener.onComplete();
                return;
            }
        }

        // All calls are enqueued without waiting, so answers arrive in any order.
        for (int i = 0; i < channels.size(); i++) {
            String channelName = channels.get(i).getChannelId();
            retrofitCall(channelName);
        }
    }

    /**
     * A new Retrofit is built per channel because the channel id is part of the base URL, which
     * must end in "/" for Retrofit to accept it.
     */
    private void retrofitCall(String channelName) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DM_BASE_URL + "channel/" + channelName + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        DmApiInterface dmApiInterface = retrofit.create(DmApiInterface.class);
        Call<VideoList> call = dmApiInterface.getVideos();

        call.enqueue(new Callback<VideoList>() {
            @Override
            public void onResponse(Call<VideoList> call, Response<VideoList> response) {
                try {
                    // Empty lists, missing lists or a null body (the exception is caught) count
                    // as a failed channel.
                    if (response.body().getVideosList() != null && response.body().getVideosList().size() > 0) {
                        List<DmVideoInfo> videoList = response.body().getVideosList();

                        if (videoList != null && videoList.size() > 0) {
                            // The key comes from the first video's channel field, not from
                            // channelName, so two lists naming the same channel share one entry.
                            videoListHashMap.put(videoList.get(0).getChannel(), videoList);
                        }
                        checkComplete();
                    } else {
                        channelFailed();
                    }
                } catch (Exception ignored) {
                    channelFailed();
                }
            }

            @Override
            public void onFailure(Call<VideoList> call, Throwable t) {
                // A failed channel counts as answered, so the others are still shown.
                t.getCause();
                channelFailed();
            }
        });
    }

    private void channelFailed() {
        failed++;
        checkComplete();
    }

    /**
     * Example: 5 stored lists plus 2 failures sum to 7 and nothing happens; the eighth answer,
     * stored or failed, makes 8 and fires onComplete.
     */
    private void checkComplete() {
        // Only the response that answers the last channel triggers onComplete.
        if (videoListHashMap.size() + failed == getChannelList().size()) {
            if (completeListener != null)
                completeListener.onComplete();
        }
    }

    public interface CompleteListener {
        void onComplete();
    }

    /**
     * Runs independently of the video calls and reports to no listener; the result is only left in
     * adsData.
     */
    private void fetchAds(Activity activity) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(activity.getResources().getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        AdsApiInterface adsApiInterface = retrofit.create(AdsApiInterface.class);
        Call<List<CustomAd>> call = adsApiInterface.getAd();

        call.enqueue(new Callback<List<CustomAd>>() {
            @Override
            public void onResponse(Call<List<CustomAd>> call, Response<List<CustomAd>> response) {
                // The list is stored before filtering, so a null body leaves adsData null and the
                // iterator call throws into the empty catch.
                adsData = response.body();
                try {
                    // Skip ads that promote this app itself
                    Iterator<CustomAd> it = adsData.iterator();
                    while(it.hasNext()){
                        CustomAd ad = it.next();
                        // An ad with a null package name throws here, which ends filtering and
                        // leaves the remaining entries in place.
                        if(ad.getPackage_name().equals("com.selredex.videodownloader.allvideo"))
                        {
                            it.remove();
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<List<CustomAd>> call, Throwable t) {
                // On failure adsData keeps whatever value it already had.
                t.getMessage();
            }
        });
    }

}
