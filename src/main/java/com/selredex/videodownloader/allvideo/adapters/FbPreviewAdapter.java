/*
 * Shows a list of FbVideoModel previews, each with a thumbnail bitmap and play and download
 * buttons that hand the item's URL to AdapterCallBack. notifyToChanged swaps in a new list and
 * redraws all rows, and every row uses the one fb_preview_item layout.
 */
package com.selredex.videodownloader.allvideo.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.models.FbVideoModel;

import java.util.List;

public class FbPreviewAdapter extends RecyclerView.Adapter<FbPreviewAdapter.ViewHolder> {

    private Context context;
    private List<FbVideoModel> dataList = null;
    private AdapterCallBack adapterCallBack;

    /**
     * The list is taken as given, not copied, and must be non-null because getItemCount reads its
     * size.
     */
    public void notifyToChanged(List<FbVideoModel> list) {
        dataList = list;
        notifyDataSetChanged();
    }

    public FbPreviewAdapter(Context context, List<FbVideoModel> dataList, AdapterCallBack callBack) {
        this.context = context;
        this.dataList = dataList;
        adapterCallBack = callBack;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fb_preview_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            FbVideoModel model = dataList.get(position);

            try {
                // A null bitmap leaves the image view as it was; errors while setting it are
                // printed and the buttons are still wired.
                if (model.getBitmap() != null) {
                    holder.imageView.setImageBitmap(model.getBitmap());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            holder.playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up when the button is tapped, not at bind time, so it
                    // reads whichever list is current at that position.
                    adapterCallBack.onPlayBtnClick(dataList.get(position).getUrl());
                }
            });
            holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View tv) {
                    adapterCallBack.onDownloadBtnClick(dataList.get(position).getUrl());
                }
            });

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        private Button playBtn, downloadBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            playBtn = itemView.findViewById(R.id.streamButton);
            downloadBtn = itemView.findViewById(R.id.downloadButton);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }

    public interface AdapterCallBack {
        void onPlayBtnClick(String url);
        void onDownloadBtnClick(String url);
    }
}
