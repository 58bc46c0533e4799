/*
 * Shows every CustomAd in adList as one row of the bottom_custom_ad layout, with its title, an
 * "Ad" label and an image loaded through Glide. There is only one view type, so each position maps
 * straight to the same index in adList. Tapping a row passes the ad's title and package name to
 * the ClickListener given at construction.
 */
package com.selredex.videodownloader.allvideo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.models.CustomAd;

import java.util.List;

public class AdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<CustomAd> adList;
    private ClickListener clickListener;

    public AdsAdapter(Context mContext, List<CustomAd> adList, ClickListener clickListener) {
        this.mContext = mContext;
        this.adList = adList;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.bottom_custom_ad, parent, false);
        return new AdViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding errors, such as a null ad or a null adList, are swallowed and leave the recycled
        // row as it was.
        try {
            CustomAd customAd = adList.get(position);
            ((AdViewHolder) holder).textView.setSelected(true);
            ((AdViewHolder) holder).textView.setText(customAd.getTitle());
            ((AdViewHolder) holder).adTxtView.setText("Ad");
            // The ic_loading placeholder stays in place until Glide has loaded the image.
            Glide.with(mContext).load(customAd.getImage()).placeholder(R.drawable.ic_loading).into(((AdViewHolder) holder).imageView);
            ((AdViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title and package name are read from the ad captured when the row was
                    // bound.
                    clickListener.onAdsClick(customAd.getTitle(), customAd.getPackage_name());
                }
            });
        } catch (Exception ignored) {

        }
    }

    @Override
    public int getItemCount() {
        try {
            // A null adList makes size() throw, and the list is then reported as empty.
            return adList.size();
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Looks up the image, title and label views once per holder so that binding can reuse them.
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
     * Receives the tapped ad's title as name and its package name as data.
     */
    public interface ClickListener {
        void onAdsClick(String name, String data);
    }
}
