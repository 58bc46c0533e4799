/*
 * Shows custom ads in a RecyclerView, with an optional featured banner row in front of them. When
 * FeatureAdsAPIController's shared featureAdsModelList is non-null and non-empty, position 0
 * becomes a banner row and every later position maps to adList at position minus one, so there is
 * one more row than there are ads. Otherwise each position maps straight to adList.
 * getItemViewType, getItemCount and getCustomAdModel each re-check that shared list, so they agree
 * only while it stays the same between calls. Taps go to the caller's ClickListener with either an
 * ad's title and package name or "banner" and a link.
 */
package com.selredex.videodownloader.allvideo.adapters;

import android.content.Context;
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
import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.models.CustomAd;
import com.selredex.videodownloader.allvideo.models.FeatureAdsModel;
import com.selredex.videodownloader.allvideo.utils.FeatureAdsAPIController;

import java.util.List;
import java.util.Random;

public class AdsActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and read by onCreateViewHolder; LINEAR_VIEW is
     * the banner row and GRID_VIEW is an ordinary ad.
     */
    public static final int LINEAR_VIEW = 0;
    public static final int GRID_VIEW = 1;
    private Context mContext;
    private List<CustomAd> adList;
    private ClickListener clickListener;

    public AdsActivityAdapter(Context mContext, List<CustomAd> adList, ClickListener clickListener) {
        this.mContext = mContext;
        this.adList = adList;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // GRID_VIEW rows use the bottom_custom_ad2 layout, and any other type gets the
        // banner_custom_ad layout.
        if (viewType == GRID_VIEW) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.bottom_custom_ad2, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.banner_custom_ad, parent, false);
            return new FeatureAdViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is swallowed, so a recycled holder keeps whatever it showed
        // before.
        try {
            if (getItemViewType(position)==GRID_VIEW) {
                // With feature ads present, position 3 reads adList index 2, because position 0 is
                // taken by the banner.
                CustomAd customAd = getCustomAdModel(position);
                ((AdViewHolder) holder).textView.setSelected(true);
                ((AdViewHolder) holder).textView.setText(customAd.getTitle());
                ((AdViewHolder) holder).adTxtView.setText("Ad");
                // Glide shows ic_loading until the ad image has loaded.
                Glide.with(mContext).load(customAd.getImage()).placeholder(R.drawable.ic_loading).into(((AdViewHolder) holder).imageView);
                ((AdViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ordinary ads report their title and package name rather than a link.
                        clickListener.onAdsClick(customAd.getTitle(), customAd.getPackage_name());
                    }
                });
            } else {
                // The banner is drawn uniformly from 0 to size-1: with 4 banners, max is 3 and
                // nextInt gets 4. This row type is only returned when the list is non-empty, so
                // the bound is at least 1. A new pick is made on every bind, so scrolling away and
                // back can show a different banner.
                int max = FeatureAdsAPIController.featureAdsModelList.size() - 1;
                int min = 0;
                int dice = new Random().nextInt((max - min) + 1) + min;
                FeatureAdsModel featureAdsModel = FeatureAdsAPIController.featureAdsModelList.get(dice);
                ((FeatureAdViewHolder) holder).adsBtn.setText(featureAdsModel.getBtn_txt());
                Glide.with(mContext).load(featureAdsModel.getImage()).into(((FeatureAdViewHolder) holder).featureAdImg);
                ((FeatureAdViewHolder) holder).featureAdsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onAdsClick("banner", featureAdsModel.getLink());
                    }
                });
                ((FeatureAdViewHolder) holder).featureAdImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onAdsClick("banner", featureAdsModel.getLink());
                    }
                });
                ((FeatureAdViewHolder) holder).adsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onAdsClick("banner", featureAdsModel.getLink());
                    }
                });
            }
        } catch (Exception ignored) {

        }
    }

    private CustomAd getCustomAdModel(int position) {
        try {
            // Shifts the index down by one when the banner occupies position 0. Any failure, such
            // as an index out of range, gives null, which then throws in onBindViewHolder and is
            // swallowed there.
            return FeatureAdsAPIController.featureAdsModelList!=null && FeatureAdsAPIController.featureAdsModelList.size() > 0 ? adList.get(position - 1) : adList.get(position);
        } catch (Exception ignored) {
        }
        return null;
    }


    @Override
    public int getItemViewType(int position) {
        try {
            boolean isFeatureAdsAvailable = (FeatureAdsAPIController.featureAdsModelList!=null && FeatureAdsAPIController.featureAdsModelList.size() > 0);
            // Only position 0 is a banner row, and only while feature ads exist; every other case
            // is an ordinary ad.
            if ((position == 0) & isFeatureAdsAvailable) {
                return LINEAR_VIEW;
            } else {
                return GRID_VIEW;
            }
        } catch (Exception ignored) {
        }
        // Reached only when the check above throws.
        return GRID_VIEW;
    }

    @Override
    public int getItemCount() {
        try {
            int size = 0;
            // Adds one slot for the banner row, so 5 ads plus feature ads gives 6 rows. A null
            // adList throws here and is reported as 0 rows.
            if (FeatureAdsAPIController.featureAdsModelList!=null && FeatureAdsAPIController.featureAdsModelList.size() > 0) {
                size = adList.size() + 1;
            } else {
                size = adList.size();
            }
            return size;
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Caches the image, title and label views of the bottom_custom_ad2 layout.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView, adTxtView;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.adImg);
            textView = itemView.findViewById(R.id.title);
            adTxtView = itemView.findViewById(R.id.adTxt);
        }
    }

    /**
     * Caches the image, card and button of the banner_custom_ad layout.
     */
    private class FeatureAdViewHolder extends RecyclerView.ViewHolder {
        ImageView featureAdImg;
        CardView featureAdsView;
        Button adsBtn;

        public FeatureAdViewHolder(@NonNull View itemView) {
            super(itemView);
            featureAdImg = itemView.findViewById(R.id.adImg);
            featureAdsView = itemView.findViewById(R.id.adsView);
            adsBtn = itemView.findViewById(R.id.adsBtn);
        }
    }

    /**
     * name is either an ad title or "banner"; data is then either a package name or a link.
     */
    public interface ClickListener {
        void onAdsClick(String name, String data);
    }
}
