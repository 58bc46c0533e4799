/*
 * Builds a vertical list of channel rows. Each row holds a title, a "more" link and a nested
 * horizontal RecyclerView of up to seven DmVideoInfo items, looked up in dmVideoList by channel
 * id. When a channel is marked for refresh, its video list has its nulls removed, is shuffled in
 * place and is stored back in DmChannels.videoListHashMap before it is shown; the first channel's
 * row may also scroll slowly on its own. The row at position 2 also shows a featured banner,
 * picked in rotation through the shared SplashActivity.BANNER_INDEX. dataChanged swaps both data
 * sets and rebinds every row, and clicks leave through CallBack.
 */
package com.selredex.videodownloader.allvideo.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selredex.videodownloader.allvideo.ActivityClasses.SplashActivity;
import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.SpeedyLinearLayoutManager;
import com.selredex.videodownloader.allvideo.models.Channels;
import com.selredex.videodownloader.allvideo.models.DmVideoInfo;
import com.selredex.videodownloader.allvideo.models.FeatureAdsModel;
import com.selredex.videodownloader.allvideo.utils.DmChannels;
import com.selredex.videodownloader.allvideo.utils.FeatureAdsAPIController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DmChannelTypeAdapter extends RecyclerView.Adapter<DmChannelTypeAdapter.ViewHolder> {
    private Activity mContext;
    private List<Channels> channelsList;
    private CallBack listener;
    /**
     * Keyed by channel id; a null map or a missing key leaves that row's nested list without an
     * adapter.
     */
    private HashMap<String, List<DmVideoInfo>> dmVideoList;
    static boolean first=true;
    public DmChannelTypeAdapter(Activity mContext, List<Channels> channelsList, HashMap<String, List<DmVideoInfo>> dmVideoList, CallBack listener) {
        this.mContext = mContext;
        this.channelsList = channelsList;
        this.dmVideoList = dmVideoList;
        this.listener=listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dm_channel, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            // Skips positions past the list; the early return also skips setting the more-view
            // listener below.
            if (!(channelsList.size() > position)) return;
            holder.bindItem(channelsList.get(position), position);
            // Only the third row carries a banner; other rows hide the ad card so that a recycled
            // holder does not keep showing it.
            if (position == 2) {
                holder.bindCustomBanner();
            } else {
                holder.adsView.setVisibility(View.GONE);
            }
        } catch (Exception we) {
        }

        // The click reads channelsList at click time, using the position captured when the row was
        // bound.
        holder.moreView.setOnClickListener(view -> {
            try {
                holder.onMoreViewClick(channelsList.get(position), position);
            } catch (Exception ignored) {
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return channelsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, moreView;
        private RecyclerView recyclerView;
        private CardView adsView;
        private ImageView adThumbNail;
        private Button adBtn;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            init(itemView);
        }

        public void bindItem(Channels channels, int position) {
            try {
                titleView.setText(channels.getName());
                // Every bind creates a new layout manager and, further down, a new nested adapter.
                recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(mContext,RecyclerView.HORIZONTAL,false));
                if(dmVideoList!=null && dmVideoList.get(channels.getChannelId())!=null){
                    List<DmVideoInfo> dmVideoInfolist=dmVideoList.get(channels.getChannelId());
                    // The refresh flag is cleared first, so later binds of this channel reuse the
                    // shuffled order instead of shuffling again.
                    if (channels.isRefresh()) {
                        channels.setRefresh(false);
                        // singleton(null) makes removeAll drop every null entry. The list is the
                        // same object held in dmVideoList, so the shuffle changes it there too
                        // before it is also put under the same id in DmChannels.videoListHashMap.
                        dmVideoInfolist.removeAll(Collections.singleton(null));
                        Collections.shuffle(dmVideoInfolist);
                        DmChannels.videoListHashMap.put(channels.getChannelId(), dmVideoInfolist);

                        moveAnimation(dmVideoInfolist, position, channels, recyclerView);
                    }

                    List<DmVideoInfo> dmVideoModelList = new ArrayList<>();
                    // Copies at most seven videos; the loop stops at the first failing get, so a
                    // four-item list yields four.
                    for (int i = 0; i < 7; i++) {
                        try {
                            dmVideoModelList.add(dmVideoInfolist.get(i));
                        } catch (Exception es) {
                            break;
                        }

                    }

                    // Share clicks are ignored, and download and open clicks pass only the URL to
                    // CallBack; the channel id is dropped.
                    DmVideosAdapter adapter=new DmVideosAdapter(mContext, true, DmChannels.adsData, dmVideoModelList, new DmVideosAdapter.ClickListener() {
                        @Override
                        public void onShareClick(String filename, String videoUrl) {

                        }

                        @Override
                        public void onDownloadClick(String videoUrl, String channelId) {
                            listener.onDownloadClickedd(videoUrl);
                        }

                        @Override
                        public void onOpenClick(String fileUrl) {
                            listener.onItemClicked(fileUrl);
                        }
                    });
                    recyclerView.setAdapter(adapter);


                } else {
                    // Removing the adapter stops a recycled holder from showing another channel's
                    // videos.
                    recyclerView.setAdapter(null);
                }
            } catch (Exception e) {
            }
        }

        private void init(View v) {
            titleView = v.findViewById(R.id.titleView);
            moreView = v.findViewById(R.id.moreView);
            recyclerView = v.findViewById(R.id.recyclerView);
            adsView = v.findViewById(R.id.adsView);
            adBtn = v.findViewById(R.id.bannerBtn);
            adThumbNail = v.findViewById(R.id.adImg);
        }

        /**
         * Only the channel is passed on; position is not used.
         */
        public void onMoreViewClick(Channels channels, int position) {
            listener.onMoreViewClicked(channels);
        }

        /**
         * Does nothing when there are no feature ads, so adsView keeps whatever visibility it had.
         */
        public void bindCustomBanner() {
            try {
                if (FeatureAdsAPIController.featureAdsModelList!=null && FeatureAdsAPIController.featureAdsModelList.size() > 0) {
                    adsView.setVisibility(View.VISIBLE);
                    // The index wraps before it is read: with 3 banners and an index of 3, it
                    // resets to 0, banner 0 is shown, and the index becomes 1. Because the index
                    // is static and shared, each bind of this row moves the rotation on.
                    if (SplashActivity.BANNER_INDEX >= FeatureAdsAPIController.featureAdsModelList.size()) {
                        SplashActivity.BANNER_INDEX = 0;
                    }
                    FeatureAdsModel model = FeatureAdsAPIController.featureAdsModelList.get(SplashActivity.BANNER_INDEX);
                    SplashActivity.BANNER_INDEX+=1;
                    adBtn.setText(model.getBtn_txt());
                    Glide.with(mContext).load(model.getImage()).into(adThumbNail);
                    // The card and the button both open the banner link with ACTION_VIEW; a null
                    // link does nothing, and errors such as no app handling the intent are
                    // swallowed.
                    adsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                if (model != null) {
                                    if (model.getLink() != null) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getLink()));
                                        mContext.startActivity(intent);
                                    }
                                }

                            } catch (Exception e) {
                            }
                        }
                    });

                    adBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (model != null) {
                                    if (model.getLink() != null) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getLink()));
                                        mContext.startActivity(intent);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    }

    public interface CallBack {
        void onMoreViewClicked(Channels channels);
        void onItemClicked(String url);
        void onDownloadClickedd(String url);
    }

    /**
     * Replaces both references and redraws every row; the refresh flags on the new channels decide
     * which lists get shuffled again.
     */
    public void dataChanged(List<Channels> channelsList, HashMap<String, List<DmVideoInfo>> dmVideoList) {
        this.channelsList = channelsList;
        this.dmVideoList=dmVideoList;
        notifyDataSetChanged();
    }


    /**
     * Runs only for position 0, when there are more than five videos and the channel id matches
     * the first entry of a new DmChannels's getChannelList.
     */
    private void moveAnimation(List<DmVideoInfo> dmVideoList, int position, Channels channels, RecyclerView recyclerView) {
        if (dmVideoList.size() > 5 && position == 0 && channels.getChannelId().equals(new DmChannels(null).getChannelList().get(0).getChannelId())) {
            // Handler() uses the current thread's looper, which is the main thread during binding.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (recyclerView != null) {
                            // Scrolls 1 px to the right and re-posts itself every 100 ms, about 10
                            // px per second.
                            recyclerView.smoothScrollBy(1, 0);
                        }
                        if (handler != null) handler.postDelayed(this, 100);
                    } catch (Exception e) {
                    }
                }
            };
            // Scrolling begins 2 seconds after the bind.
            handler.postDelayed(runnable, 2000);
            // A second handler removes the repeating runnable after 25 seconds, so scrolling lasts
            // about 23 seconds, roughly 230 steps.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        handler.removeCallbacks(runnable);
                    } catch (Exception e) {
                    }
                }
            }, 25000);
        }
    }
}
