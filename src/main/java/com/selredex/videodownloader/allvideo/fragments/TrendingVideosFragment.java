package com.selredex.videodownloader.allvideo.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.selredex.videodownloader.allvideo.ActivityClasses.DmVideoPlayerActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.VideoChannelsActivity;
import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.adapters.DmChannelTypeAdapter;
import com.selredex.videodownloader.allvideo.models.Channels;
import com.selredex.videodownloader.allvideo.models.DmVideoInfo;
import com.selredex.videodownloader.allvideo.utils.DmChannels;
import com.selredex.videodownloader.allvideo.utils.MethodUtils;

import java.util.List;

public class TrendingVideosFragment extends Fragment {

    ProgressBar progressBar;
    View rootView;
    RecyclerView recyclerView;
    LinearLayout smartBannerLayout;

    /**
     * Both parameters are ignored and the arguments Bundle is left empty.
     */
    public static TrendingVideosFragment newInstance(String param1, String param2) {
        TrendingVideosFragment fragment = new TrendingVideosFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public TrendingVideosFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_trending_videos, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        smartBannerLayout = rootView.findViewById(R.id.smartBannerView);
        AdView mAdView = new AdView(getContext());
        mAdView.setAdSize(new MethodUtils(getActivity()).getAdSize());
        smartBannerLayout.removeAllViews();
        smartBannerLayout.addView(mAdView);
        new MethodUtils(getActivity()).bindAdView(mAdView);

        // This grid layout only lasts until the data arrives; setUpAdapter replaces it with a
        // vertical LinearLayoutManager.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        fetchData();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 112 is the request code used in start for the video player.
        if (requestCode == 112) {
            showInterstitial();
        }
    }

    private void showInterstitial() {
        try {
            new MethodUtils(getActivity()).showInterstitialAd();
        } catch (Exception e) {
        }
    }

    private void fetchData() {
        new DmChannels(new DmChannels.CompleteListener() {
            @Override
            public void onComplete() {
                try {
                    // A second DmChannels with no listener is made only to read the channel list,
                    // and the first channel's videos are looked up in the static map. Any
                    // exception here, such as an empty channel list, is swallowed and the progress
                    // bar stays visible.
                    Channels channels = new DmChannels(null).getChannelList().get(0);
                    List<DmVideoInfo> videoInfos = DmChannels.videoListHashMap.get(channels.getChannelId());
                    setUpAdapter(videoInfos);
                } catch (Exception e) {
                }
            }
        }).fetchVideos(getActivity());
    }


    /**
     * Touches views, so it must run on the main thread, which puts that requirement on DmChannels'
     * onComplete.
     */
    private void setUpAdapter(List<DmVideoInfo> videoInfos) {

        DmChannelTypeAdapter channelTypeAdapter = new DmChannelTypeAdapter(
                getActivity(),
                new DmChannels(null).getChannelList(),
                DmChannels.videoListHashMap,
                new DmChannelTypeAdapter.CallBack() {
                    @Override
                    public void onMoreViewClicked(Channels channel) {
                        try {
                            Intent intent = new Intent(getContext(), VideoChannelsActivity.class);
                            intent.putExtra("channel", channel);
                            startActivity(intent);
                        } catch (Exception e){}
                    }

                    @Override
                    public void onItemClicked(String id) {
                        start(getContext(), id);
                    }

                    @Override
                    public void onDownloadClickedd(String id) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("market://details?id=" + id));
                            startActivity(i);
                        } catch (Exception e) {}
                    }
                }
        );

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(channelTypeAdapter);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Starts an ad load through MethodUtils' AdMob helper, then opens the player for request code
     * 112, which onActivityResult answers with an interstitial.
     */
    void start(Context context, String videoId) {

        MethodUtils.getAdmobInstance(getActivity()).loadAd();

        Intent intent = new Intent(context, DmVideoPlayerActivity.class);
        intent.putExtra("video_id", videoId);
        startActivityForResult(intent, 112);
    }

}
