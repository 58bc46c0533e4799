/*
 * Feeds a RecyclerView with Dailymotion video rows mixed with ad rows, either in a compact preview
 * mode or in a full mode with inline playback. getItemViewType decides from the position and the
 * "ad_free_vidzone" preference whether a row is a video or an ad. getItemCount walks those types
 * to size the list, and onBindViewHolder subtracts the ad rows above a position to find its video.
 * In full mode the static mCurrentPlayer, shared by every instance, tracks the one PlayerWebView
 * playing at a time. Ad content rotates through static counters, and taps are passed to
 * ClickListener.
 */
package com.selredex.videodownloader.allvideo.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.dailymotion.android.player.sdk.PlayerWebView;
import com.dailymotion.android.player.sdk.events.FullScreenToggleRequestedEvent;
import com.dailymotion.android.player.sdk.events.PlayerEvent;
import com.google.android.ads.nativetemplates.TemplateView;
import com.selredex.videodownloader.allvideo.ActivityClasses.DmVideoPlayerActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.SplashActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.VideoChannelsActivity;
import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.models.CustomAd;
import com.selredex.videodownloader.allvideo.models.DmVideoInfo;
import com.selredex.videodownloader.allvideo.models.FeatureAdsModel;
import com.selredex.videodownloader.allvideo.utils.AdMobUtils;
import com.selredex.videodownloader.allvideo.utils.FeatureAdsAPIController;
import com.selredex.videodownloader.allvideo.utils.SharedPrefs;

import java.util.List;
import java.util.Random;

public class DmVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mContext;
    private boolean isPreview;
    private List<CustomAd> adList;
    private List<DmVideoInfo> videoList;
    private ClickListener clickListener;
    /**
     * Static, so it outlives this adapter and is shared with every other instance; it holds the
     * web view last started by playVideo and is paused whenever a full-mode video row is bound.
     */
    public static PlayerWebView mCurrentPlayer;
    /**
     * Adapter position of the row that owns mCurrentPlayer; it is -1 until playVideo runs, so
     * before that no row counts as the playing one.
     */
    private int mVideoPlayerPosition = -1;
    private int PREVIEW_ITEMS = 7;
    private final int TYPE_VIDEO = 1;
    private final int TYPE_AD = 2;

    /**
     * Row position of the single ad in preview mode, drawn once in the constructor and unused in
     * full mode.
     */
    int Ad_Pos = 1;
    /**
     * Next index into adList for preview ads; static, so the rotation continues across adapter
     * instances and wraps to 0 when it passes the end.
     */
    static int APP_INDEX = 0;

    /**
     * The lists are kept as given, not copied, so later changes to them show up on the next
     * refresh.
     */
    public DmVideosAdapter(Activity mContext, boolean isPreview, List<CustomAd> adList,
                           List<DmVideoInfo> videoList, ClickListener clickListener) {
        this.mContext = mContext;
        this.isPreview = isPreview;
        this.adList = adList;
        this.videoList = videoList;
        this.clickListener = clickListener;

        Random ran = new Random();
        // nextInt(6) yields 0 to 5; with 4, for example, the preview ad sits after the first four
        // videos.
        int x = ran.nextInt(6) + 0;
        Ad_Pos = x;
    }

    /**
     * Swaps in a new list and redraws everything; ad positions need no update because
     * getItemViewType derives them from the row position on every call.
     */
    public void setFilter(List<DmVideoInfo> newList) {
        videoList = newList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Ad rows get the custom-ad card in preview mode and the native-banner layout in full
        // mode, and video rows get a small or large layout the same way; the holder casts in
        // onBindViewHolder rely on this pairing of view type and mode.
        if (viewType == TYPE_AD) {
            if(isPreview) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_custom_ad, parent, false);
                return new AdViewHolder(view);
            }else{
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_native_banner, parent, false);
                return new AdmobViewHolder(view);
            }
        } else {
            View view;
            if (this.isPreview) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_dm_video, parent, false);
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_dm_video_large, parent, false);
            }

            return new VideoViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is caught and dropped, leaving the row with whatever its
        // views already showed.
        try {

            if (getItemViewType(position) == TYPE_VIDEO) {
                // Ad rows sit between the videos, so the ones above this row are skipped.
                int index = position;
                // In full mode ads take positions 1 and 6, so position 7 counts two ads above it
                // and binds videoList index 5.
                for (int i = 0; i < position; i++) if (getItemViewType(i) == TYPE_AD) index--;
                final DmVideoInfo dmVideoInfo = videoList.get(index);

                if (!isPreview) {
                    // Binding any full-mode video row stops the shared player. The row is reset to
                    // its thumbnail and play icon unless it is the row recorded by playVideo, so a
                    // recycled holder does not keep showing another video's player. Nothing is
                    // reset while no video has been played.
                    if (mCurrentPlayer != null) {
                        if (mCurrentPlayer != null) {
                            mCurrentPlayer.stopLoading();
                            mCurrentPlayer.pause();
                        }

                        if (((VideoViewHolder) holder).getAdapterPosition() > mVideoPlayerPosition ||
                                ((VideoViewHolder) holder).getAdapterPosition() < mVideoPlayerPosition) {
                            ((VideoViewHolder) holder).mImgIcPlay.setVisibility(View.VISIBLE);
                            ((VideoViewHolder) holder).videoThumbnail.setVisibility(View.VISIBLE);
                            ((VideoViewHolder) holder).mPlayerWebView.setVisibility(View.GONE);
                            mCurrentPlayer.stopLoading();
                            mCurrentPlayer.pause();
                        }
                    }

                    ((VideoViewHolder) holder).mImgIcPlay.setOnClickListener(v -> playVideo((VideoViewHolder) holder, dmVideoInfo.getId()));
                    ((VideoViewHolder) holder).videoThumbnail.setOnClickListener(v -> playVideo((VideoViewHolder) holder, dmVideoInfo.getId()));

                    ((VideoViewHolder) holder).mPlayerWebView.setPlayerEventListener(new PlayerWebView.PlayerEventListener() {
                        @Override
                        public void onEvent(PlayerEvent event) {
                            // A full-screen request hands the video to DmVideoPlayerActivity with
                            // the host's AD_REQUEST code. The cast needs the host to be
                            // VideoChannelsActivity; any failure is swallowed and nothing opens.
                            if (event instanceof FullScreenToggleRequestedEvent) {
                                try {
                                    Intent intent = new Intent(mContext, DmVideoPlayerActivity.class);
                                    intent.putExtra("video_id", dmVideoInfo.getId());
                                    ((VideoChannelsActivity) mContext).startActivityForResult(intent, ((VideoChannelsActivity) mContext).AD_REQUEST);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    });

                    ((VideoViewHolder) holder).videoTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Title taps open the video through the listener, while thumbnail and
                            // play-icon taps play it inline.
                            clickListener.onOpenClick(dmVideoInfo.getId());
                        }
                    });
                } else {
                    ((VideoViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // In preview mode the whole row opens the video and there is no inline
                            // player.
                            clickListener.onOpenClick(dmVideoInfo.getId());
                        }
                    });
                }

                // Loaded in both modes; in full mode the thumbnail also acts as the play button
                // until playVideo hides it.
                Glide.with(mContext).load(dmVideoInfo.getThumbnail_480_url()).into(((VideoViewHolder) holder).videoThumbnail);
                ((VideoViewHolder) holder).videoTitle.setText(dmVideoInfo.getTitle());
                ((VideoViewHolder) holder).shareVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For videos the second argument is the title; ad rows pass "AD" there
                        // instead.
                        clickListener.onShareClick(dmVideoInfo.getId(), dmVideoInfo.getTitle());
                    }
                });

                ((VideoViewHolder) holder).downloadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // "VIDEO" lets the listener tell a video id from an ad's package name,
                        // which arrives with "AD".
                        clickListener.onDownloadClick(dmVideoInfo.getId(), "VIDEO");
                    }
                });

            } else {

                if(isPreview){
                    // The index wraps before use, so an adList that shrank since the last bind
                    // still gets a valid index; this branch only runs when adList holds more than
                    // one entry, so it is never empty here.
                    if (APP_INDEX >= adList.size()) {
                        APP_INDEX = 0;
                    }
                    CustomAd customAd = adList.get(APP_INDEX);
                    APP_INDEX = APP_INDEX + 1;

                    ((AdViewHolder) holder).textView.setText(customAd.getTitle());
                    ((AdViewHolder) holder).adTxt.setText("Ad");
                    Glide.with(mContext).load(customAd.getImage()).into(((AdViewHolder) holder).imageView);

                    ((AdViewHolder) holder).share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // For ads the package name goes where a video id would.
                            clickListener.onShareClick(customAd.getPackage_name(), "AD");
                        }
                    });

                    ((AdViewHolder) holder).download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.onDownloadClick(customAd.getPackage_name(), "AD");
                        }
                    });

                    ((AdViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping anywhere on the ad card behaves like the download icon.
                            clickListener.onDownloadClick(customAd.getPackage_name(), "AD");
                        }
                    });
                }else {

                    // In full mode only the ad row at position 1 shows an in-house feature ad;
                    // later ad rows (positions 6, 12, 18 and so on) load a native AdMob banner
                    // instead.
                    if (position == 1) {

                        ((AdmobViewHolder) holder).templateView.setVisibility(View.GONE);
                        ((AdmobViewHolder) holder).adsView.setVisibility(View.VISIBLE);

                        // BANNER_INDEX is a static on SplashActivity, so the feature ads rotate
                        // across screens; it wraps to 0 at the end of featureAdsModelList before
                        // use.
                        if (SplashActivity.BANNER_INDEX >= FeatureAdsAPIController.featureAdsModelList.size()) {
                            SplashActivity.BANNER_INDEX = 0;
                        }

                        FeatureAdsModel model = FeatureAdsAPIController.featureAdsModelList.get(SplashActivity.BANNER_INDEX);
                        SplashActivity.BANNER_INDEX = SplashActivity.BANNER_INDEX + 1;

                        ((AdmobViewHolder) holder).adsBtn.setText(model.getBtn_txt());
                        Glide.with(mContext).load(model.getImage()).into(((AdmobViewHolder) holder).adsImg);

                        ((AdmobViewHolder) holder).adsView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Opens the link in whatever app handles ACTION_VIEW; a
                                    // missing link does nothing and a failure to start is ignored.
                                    if (model != null && model.getLink() != null) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getLink()));
                                        mContext.startActivity(intent);
                                    }

                                } catch (Exception ignored) {
                                }
                            }
                        });

                        ((AdmobViewHolder) holder).adsBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (model != null && model.getLink() != null) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getLink()));
                                        mContext.startActivity(intent);
                                    }

                                } catch (Exception ignored) {
                                }
                            }
                        });

                    } else {

                        ((AdmobViewHolder) holder).adsView.setVisibility(View.GONE);
                        ((AdmobViewHolder) holder).templateView.setVisibility(View.VISIBLE);
                        // The template view is reused across recycled rows, so each bind asks
                        // AdMobUtils for a new banner.
                        AdMobUtils.getInstance(mContext).loadNativeBannerAd(((AdmobViewHolder) holder).templateView);
                    }
                }
            }

        }catch (Exception e){}
    }

    /**
     * Marks this holder as the playing row: its web view becomes mCurrentPlayer, its position is
     * stored for later binds, and the thumbnail gives way to the web view loading the video id. It
     * is only wired up in full mode, where mPlayerWebView is set.
     */
    private void playVideo(VideoViewHolder holder, String video_id) {
        mCurrentPlayer = holder.mPlayerWebView;
        mVideoPlayerPosition = holder.getAdapterPosition();
        holder.mImgIcPlay.setVisibility(View.GONE);
        holder.videoThumbnail.setVisibility(View.GONE);
        holder.mPlayerWebView.setVisibility(View.VISIBLE);
        holder.mPlayerWebView.load(video_id);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty. Ad rows are counted on top of the videos.
        int count = 0;
        // With five videos in full mode the types run V A V V V V, so the loop stops at 6. In
        // preview mode an Ad_Pos at or past the video count is never reached, so no ad row is
        // counted.
        for (int videos = videoList == null ? 0 : videoList.size(); videos > 0; count++) {
            if (getItemViewType(count) == TYPE_VIDEO) videos--;
        }
        return count;
    }

    /**
     * The "ad_free_vidzone" preference turns off ads in both modes. Ad rows come between the
     * videos, which getItemCount counts together with them.
     */
    @Override
    public int getItemViewType(int position) {
        // Preview mode shows one ad, at Ad_Pos, and only when adList has at least two entries.
        if (isPreview) {
            // The preference is read on every call, including each step of the loops in
            // getItemCount and onBindViewHolder.
            if (SharedPrefs.getInstance(mContext).getSpBoolean("ad_free_vidzone", false)) {
                return TYPE_VIDEO;
            } else {
                if (adList != null && adList.size()>1) {
                    if(position == Ad_Pos){
                        return TYPE_AD;
                    }
                    else {
                        return TYPE_VIDEO;
                    }
                } else {
                    return TYPE_VIDEO;
                }
            }
        } else {
            if (SharedPrefs.getInstance(mContext).getSpBoolean("ad_free_vidzone", false)) {
                return TYPE_VIDEO;
            } else {
                // Position 0 is checked first because 0 % 6 is 0; without it the list would open
                // with an ad. The resulting pattern is V A V V V V A V V V V V A and so on.
                if (position == 0) {
                    return TYPE_VIDEO;
                } else if (position == 1 || position % 6 == 0) {
                    return TYPE_AD;
                } else {
                    return TYPE_VIDEO;
                }
            }
        }
    }

    /**
     * Holds the preview-mode custom ad card inflated from item_custom_ad.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, share;
        TextView textView, adTxt;
        ImageView download;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.adImg);
            this.share = itemView.findViewById(R.id.share);
            this.textView = itemView.findViewById(R.id.title);
            this.download = itemView.findViewById(R.id.downloadAd);
            this.adTxt = itemView.findViewById(R.id.adTxt);
        }
    }

    /**
     * Holds the full-mode ad row, which carries both an AdMob template and a feature-ad card;
     * onBindViewHolder makes exactly one of them visible.
     */
    private class AdmobViewHolder extends RecyclerView.ViewHolder {
        public TemplateView templateView;
        public CardView adsView;
        public ImageView adsImg;
        public Button adsBtn;

        AdmobViewHolder(View v) {
            super(v);

            templateView = v.findViewById(R.id.my_template);

            this.adsView = itemView.findViewById(R.id.adsView);
            this.adsImg = itemView.findViewById(R.id.adImg);
            this.adsBtn = itemView.findViewById(R.id.bannerBtn);
        }

    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public PlayerWebView mPlayerWebView;
        public ImageView mImgIcPlay, videoThumbnail, shareVideo;
        public TextView videoTitle;
        public ImageView downloadBtn;

        VideoViewHolder(View v) {
            super(v);
            // Only the large full-mode layout has a player, so in preview mode mPlayerWebView
            // stays null, and the bind code only touches it in full mode.
            if (!isPreview) {
                mPlayerWebView = v.findViewById(R.id.playerWebView);
            }
            mImgIcPlay = v.findViewById(R.id.videoPlayIcon);
            videoThumbnail = v.findViewById(R.id.videoThumbnail);
            shareVideo = v.findViewById(R.id.shareVideo);
            videoTitle = v.findViewById(R.id.videoTitle);
            downloadBtn = v.findViewById(R.id.downloadVideo);
        }
    }

    /**
     * Callbacks for row taps; url is a video id for video rows and a package name for ad rows, and
     * type is "VIDEO", "AD" or, for video shares, the title.
     */
    public interface ClickListener {
        void onOpenClick(String url);

        void onShareClick(String url, String type);

        void onDownloadClick(String url, String type);
    }
}
