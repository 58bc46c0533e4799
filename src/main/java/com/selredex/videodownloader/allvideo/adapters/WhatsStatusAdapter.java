/*
 * Binds a list of WAStatusModel items to item_whats_status rows in a RecyclerView and decides what
 * a tap does. Each row shows a thumbnail, a title and a size, and mWhoIs sets the rest: the two
 * status locations show a save icon, any other value shows a selection check mark, and
 * GalleryFragment.TAG also allows long-press selection. Selection lives in the WhatsUtils
 * singleton (its selected-path collection and isMultiMode flag), so it is shared with any other
 * code that reads WhatsUtils. A long press must turn multi-mode on before plain taps toggle items;
 * outside multi-mode a tap goes to the ClickListener through openInFullScreen.
 */
package com.selredex.videodownloader.allvideo.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selredex.videodownloader.allvideo.ActivityClasses.MainActivity;
import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.SharedPref;
import com.selredex.videodownloader.allvideo.fragments.GalleryFragment;
import com.selredex.videodownloader.allvideo.models.WAStatusModel;
import com.selredex.videodownloader.allvideo.utils.Constants;
import com.selredex.videodownloader.allvideo.utils.MethodUtils;
import com.selredex.videodownloader.allvideo.utils.WhatsUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The context must be a MainActivity wherever selection can happen, because onItemSelected and
 * onItemUnSelected cast it to reach its toolbar views.
 */
public class WhatsStatusAdapter extends RecyclerView.Adapter<WhatsStatusAdapter.WA_StatusViewHolder> {
    ClickListener clickListener;
    private static final String TAG = "WhatsStatusAdapter";

    private Context mContext;
    /**
     * Kept by reference, so the adapter sees later changes to the caller's list once it is
     * notified.
     */
    private ArrayList<WAStatusModel> mWAStatusesList;
    /**
     * Compared case-insensitively against GalleryFragment.TAG and the two status-location
     * constants, so it must not be null. A value matching none of them gives rows with a check
     * mark and no long-press selection.
     */
    private String mWhoIs = "";


    public WhatsStatusAdapter(Context context, ArrayList<WAStatusModel> waStatusesList, String WhoIs, ClickListener clickListener) {
        this.mContext = context;
        this.mWAStatusesList = waStatusesList;
        this.mWhoIs = WhoIs;

        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public WA_StatusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_whats_status, parent, false);
        return new WA_StatusViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default single view type, so every row is inflated from the same layout in
        // onCreateViewHolder.
        return super.getItemViewType(position);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onBindViewHolder(@NonNull WA_StatusViewHolder holder, int position) {
        try {
            // A position at or past the list end returns before any listener is attached. An
            // exception thrown inside bindItem is swallowed, and the listeners below are still
            // set.
            if (mWAStatusesList.size() <= position) {
                return;
            }
            holder.bindItem(mWAStatusesList.get(position));

        } catch (Exception exception) {

        }
        if (mWhoIs.equalsIgnoreCase(GalleryFragment.TAG)) {

            // A long press adds this row's file path to the shared selection and switches
            // multi-mode on; position is the value captured when the row was bound.
            holder.itemView.setOnLongClickListener(view -> {
                WhatsUtils.getINSTANCE().getSelectedPaths().add(mWAStatusesList.get(position).getFilePath());
                // enable multi mode
                WhatsUtils.getINSTANCE().isMultiMode = true;
                // Rebinding the row lets bindItem show the check mark for the path that is now
                // selected.
                notifyItemChanged(position);
                onItemSelected();

                return true;
            });
        }
        holder.itemView.setOnClickListener(view -> {

            // In multi-mode a tap toggles the path. With {a, b} selected, tapping a leaves {b} and
            // keeps the delete and secure buttons; tapping b then empties the set, which ends
            // multi-mode and restores the menu and search buttons.
            if (WhatsUtils.getINSTANCE().isMultiMode) {

                String selectedItemPath = mWAStatusesList.get(position).getFilePath();
                if (WhatsUtils.getINSTANCE().getSelectedPaths().contains(selectedItemPath)) {
                    WhatsUtils.getINSTANCE().getSelectedPaths().remove(selectedItemPath);

                } else
                    WhatsUtils.getINSTANCE().getSelectedPaths().add(selectedItemPath);

                notifyItemChanged(position);
                if (WhatsUtils.getINSTANCE().getSelectedPaths().size() > 0)
                    onItemSelected();
                else {
                    WhatsUtils.getINSTANCE().isMultiMode = false;
                    onItemUnSelected();
                }

            } else {
                // In the gallery the MIME type is read from the file first. An item whose type
                // cannot be found gets a toast instead of opening, while any type that is found,
                // whether image, gif or other, opens through openInFullScreen.
                if (mWhoIs.equalsIgnoreCase(GalleryFragment.TAG)) {
                    String content = WhatsUtils.getMimeType(new File(mWAStatusesList.get(position).getFilePath()));
                    if (content != null) {
                        if (content.contains("image") && !mWAStatusesList.get(position).getFilePath().endsWith("gif")) {
                            holder.openInFullScreen(mWAStatusesList.get(position));
                        } else {
                            holder.openInFullScreen(mWAStatusesList.get(position));
                        }
                    } else {
                        Toast.makeText(mContext, "Video/picture badly formatted", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    holder.openInFullScreen(mWAStatusesList.get(position));
                }
            }
        });

    }


    /**
     * Switches MainActivity's toolbar into selection mode: the search row is hidden, the main row
     * is shown, the menu and search buttons are hidden, and the delete and secure buttons appear.
     */
    private void onItemSelected() {
        ((MainActivity) mContext).searchLayout.setVisibility(View.INVISIBLE);
        ((MainActivity) mContext).mainLayout.setVisibility(View.VISIBLE);

        ((MainActivity) mContext).dotMenuBtn.setVisibility(View.INVISIBLE);
        ((MainActivity) mContext).searchBtn.setVisibility(View.INVISIBLE);

        ((MainActivity) mContext).deleteBtn.setVisibility(View.VISIBLE);
        ((MainActivity) mContext).secureBtn.setVisibility(View.VISIBLE);

    }

    /**
     * Reverses only the button part of onItemSelected; searchLayout and mainLayout keep whatever
     * visibility they have.
     */
    private void onItemUnSelected() {
        ((MainActivity) mContext).dotMenuBtn.setVisibility(View.VISIBLE);
        ((MainActivity) mContext).searchBtn.setVisibility(View.VISIBLE);

        ((MainActivity) mContext).deleteBtn.setVisibility(View.INVISIBLE);
        ((MainActivity) mContext).secureBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return mWAStatusesList.size();
    }

    /**
     * Looks up the row's views once in init and refills them for each item in bindItem.
     */
    public class WA_StatusViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvFileSize;
        private TextView mTvStatusTitle;
        private ImageView mImgThumb;
        private ImageView mImgIcDownload, mImgIcChecked;
        ImageView playIcon;

        public WA_StatusViewHolder(@NonNull View itemView) {
            super(itemView);
            init(itemView);
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        public void bindItem(WAStatusModel statusModel) {
            // The status type string picks the media handling: image and audio hide the play
            // overlay, audio gets a fixed music drawable, and everything else is loaded by Glide
            // from its file path.
            if (statusModel.getStatusType().contains("image") || statusModel.getStatusType().contains("audio"))
                playIcon.setVisibility(View.INVISIBLE);
            else playIcon.setVisibility(View.VISIBLE);

            if (statusModel.getStatusType().contains("audio"))
                mImgThumb.setImageDrawable(mContext.getDrawable(R.drawable.ic_audiotrack));
            else Glide.with(itemView.getContext()).load(new File(statusModel.getFilePath())).into(mImgThumb);

            mTvStatusTitle.setText(statusModel.getFileName());

            // Only the two status locations offer saving; every other mode uses the check mark
            // instead.
            if (mWhoIs.equalsIgnoreCase(Constants.WHATSAPP_STATUSES_LOC) || mWhoIs.equalsIgnoreCase(Constants.WA_BUSINESS_STATUSES_LOC)) {
                //Show Save option
                mImgIcDownload.setVisibility(View.VISIBLE);

                //Make sure unselected all options
                mImgIcChecked.setVisibility(View.GONE);
                // A file with the same name already in the download folder marks the status as
                // saved. With download path D and the name x.mp4 the check is on D/x.mp4, so an
                // unrelated file with that name also counts.
                if (new File(new SharedPref(mContext).getDownloadPth() + "/" + statusModel.getFileName()).exists()) {
                    mImgIcDownload.setImageResource(R.drawable.file_download_false);
                } else {
                    mImgIcDownload.setImageResource(R.drawable.file_download);
                }
                mImgIcDownload.setOnClickListener(view -> {
                    try {
//                       method utils are used to download file
                        MethodUtils methodUtils = new MethodUtils(((Activity) itemView.getContext()));
                        // The path is wrapped as a file Uri so it fits the Uri-based download
                        // method. Any exception from that method ends in the Error toast.
                        methodUtils.downloadWhatsFileSDK30(Uri.fromFile(new File(statusModel.getFilePath())), statusModel.getFileName());
                        // The saved icon is set once the copy stands in the download folder.
                        if (new File(new SharedPref(mContext).getDownloadPth() + "/" + statusModel.getFileName()).exists())
                            mImgIcDownload.setImageResource(R.drawable.file_download_false);
                    } catch (Exception e) {
                        Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                mImgIcDownload.setVisibility(View.GONE);

                // The mark shows only while multi-mode is on and this path is in the shared
                // selection, so a recycled row loses its mark once the selection is cleared.
                if (WhatsUtils.getINSTANCE().isMultiMode && WhatsUtils.getINSTANCE().getSelectedPaths().contains(statusModel.getFilePath()))
                    mImgIcChecked.setVisibility(View.VISIBLE);
                else
                    mImgIcChecked.setVisibility(View.GONE);
            }
            mTvFileSize.setText(statusModel.getFileSize());


        }

        /**
         * Opens the Uri read-only through the ContentResolver, decodes the whole image from the
         * descriptor, then closes the descriptor before returning the bitmap.
         */
        @RequiresApi(Build.VERSION_CODES.O)
        private Bitmap getBitmapFromUri(Context context, Uri uri) throws IOException {
            ParcelFileDescriptor parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
            return image;
        }

        /**
         * Each of the six views must exist in item_whats_status, because bindItem uses all of them
         * without null checks.
         */
        private void init(View itemView) {
            mTvFileSize = itemView.findViewById(R.id.tvFileSizeWAStatusItem);
            playIcon = itemView.findViewById(R.id.play_icon);
            mTvStatusTitle = itemView.findViewById(R.id.tvStatusTitleItemWAStatusList);
            mImgThumb = itemView.findViewById(R.id.imgStatusThumbItemWAStatusList);
            mImgIcDownload = itemView.findViewById(R.id.imgIcDownloadWAStatusItemWAStatusList);
            mImgIcChecked = itemView.findViewById(R.id.imgIcSelectedItemWA_Status);
        }

        public void openInFullScreen(WAStatusModel model) {
            // hands the item to the click listener to show it in full screen
            clickListener.onViewItem(itemView.getContext(), model, mWhoIs);
        }
    }

    /**
     * Implemented by the host to open an item. It receives the row's context, the model and
     * mWhoIs, so it can tell which screen the tap came from.
     */
    public interface ClickListener {
        void onViewItem(Context mContext, WAStatusModel model, String mWhoIs);
    }
}
