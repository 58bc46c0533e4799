/*
 * Binds WAStatusModelSDK30 items, which are backed by a DocumentFile, to item_whats_status rows,
 * so thumbnails, MIME checks and downloads work from the document's content Uri rather than a
 * plain file path. Row modes follow mWhoIs as in WhatsStatusAdapter: the status locations get a
 * save icon, other values get a check mark, and GalleryFragment.TAG adds long-press selection. The
 * selection in the WhatsUtils singleton is keyed by the path part of each document Uri. An item
 * that is opened is converted into a WAStatusModel, so this ClickListener has the same shape as
 * WhatsStatusAdapter's.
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
import com.selredex.videodownloader.allvideo.models.WAStatusModelSDK30;
import com.selredex.videodownloader.allvideo.utils.Constants;
import com.selredex.videodownloader.allvideo.utils.MethodUtils;
import com.selredex.videodownloader.allvideo.utils.WhatsUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The context must be a MainActivity wherever selection can happen, because the selection
 * callbacks cast it to reach its toolbar views.
 */
public class WhatsStatusAdapterSDK30 extends RecyclerView.Adapter<WhatsStatusAdapterSDK30.WA_StatusViewHolder> {
    ClickListener clickListener;
    private static final String TAG = "WhatsStatusAdapterSDK30";

    private Context mContext;
    /**
     * Kept by reference, so the adapter shows later changes to the caller's list once it is
     * notified.
     */
    private ArrayList<WAStatusModelSDK30> mWAStatusesList;
    /**
     * Must not be null, since every mode check calls equalsIgnoreCase on it.
     */
    private String mWhoIs = "";


    public WhatsStatusAdapterSDK30(Context context, ArrayList<WAStatusModelSDK30> waStatusesList, String WhoIs, ClickListener clickListener) {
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
        // Uses the default single view type, so every row shares one layout.
        return super.getItemViewType(position);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onBindViewHolder(@NonNull WA_StatusViewHolder holder, int position) {
        try {
            // An out-of-range position returns before listeners are set. An exception from
            // bindItem is swallowed and the listeners are still attached.
            if (mWAStatusesList.size() <= position) {
                return;
            }
            holder.bindItem(mWAStatusesList.get(position));

        } catch (Exception exception) {

        }
        if (mWhoIs.equalsIgnoreCase(GalleryFragment.TAG)) {

            holder.itemView.setOnLongClickListener(view -> {

                // The selection key is getUri().getPath(), not a file path, so it only matches
                // other keys built the same way, such as the one checked in bindItem.
                WhatsUtils.getINSTANCE().getSelectedPaths().add(mWAStatusesList.get(position).getmDocumentFile().getUri().getPath());
                // enable multi mode
                WhatsUtils.getINSTANCE().isMultiMode = true;
                // Rebinding this row lets bindItem draw its check mark.
                notifyItemChanged(position);
                onItemSelected();

                return true;
            });
        }
        holder.itemView.setOnClickListener(view -> {

            // In multi-mode a tap toggles the key. With two items selected, removing one keeps the
            // delete and secure buttons; removing the last ends multi-mode and brings back the
            // menu and search buttons.
            if (WhatsUtils.getINSTANCE().isMultiMode) {

                String selectedItemPath = mWAStatusesList.get(position).getmDocumentFile().getUri().getPath();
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
                if (mWhoIs.equalsIgnoreCase(GalleryFragment.TAG)) {
                    // The MIME type is worked out by treating the Uri's path as a File. When no
                    // type is found the user gets a toast; any type that is found opens the item.
                    String content = WhatsUtils.getMimeType(new File(mWAStatusesList.get(position).getmDocumentFile().getUri().getPath()));

                    if (content != null) {
                        if (content.contains("image") && !mWAStatusesList.get(position).getmDocumentFile().getUri().getPath().endsWith("gif")) {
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
     * Puts MainActivity's toolbar into selection mode: it hides the search row and the menu and
     * search buttons, and shows the main row plus the delete and secure buttons.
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
     * Undoes only the button changes of onItemSelected; the two layouts are left untouched.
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
     * Fills one row's cached views from a WAStatusModelSDK30, reading the thumbnail and the
     * download source from its DocumentFile Uri.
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
        public void bindItem(WAStatusModelSDK30 statusModel) {
            // Only image statuses hide the play overlay. Glide loads every thumbnail straight from
            // the document Uri, so no type gets a fixed drawable.
            if (statusModel.getStatusType().contains("image"))
                playIcon.setVisibility(View.INVISIBLE);
            else  playIcon.setVisibility(View.VISIBLE);
            Glide.with(itemView.getContext()).load(statusModel.getmDocumentFile().getUri()).into(mImgThumb);

            mTvStatusTitle.setText(statusModel.getFileName());

            // Save icon for the two status locations; the selection mark for every other mode.
            if (mWhoIs.equalsIgnoreCase(Constants.WHATSAPP_STATUSES_LOC) || mWhoIs.equalsIgnoreCase(Constants.WA_BUSINESS_STATUSES_LOC)) {
                //Show Save option
                mImgIcDownload.setVisibility(View.VISIBLE);

                //Make sure unselected all options
                mImgIcChecked.setVisibility(View.GONE);

                // The saved state comes from a file of the same name in the download folder. For
                // path D and the name s.jpg the check is on D/s.jpg, whatever that file's contents
                // are.
                if (new File(new SharedPref(mContext).getDownloadPth() + "/" + statusModel.getFileName()).exists()) {
                    mImgIcDownload.setImageResource(R.drawable.file_download_false);
                } else {
                    mImgIcDownload.setImageResource(R.drawable.file_download);
                }
                mImgIcDownload.setOnClickListener(view -> {
                    try {
//                       method utils are used to download file
                        MethodUtils methodUtils = new MethodUtils(((Activity) itemView.getContext()));
                        // Passes the document Uri directly, so the download reads through the
                        // content resolver path rather than a file. A failure shows the Error
                        // toast.
                        methodUtils.downloadWhatsFileSDK30(statusModel.getmDocumentFile().getUri(), statusModel.getFileName());
                        // The saved icon is set once the copy stands in the download folder.
                        if (new File(new SharedPref(mContext).getDownloadPth() + "/" + statusModel.getFileName()).exists())
                            mImgIcDownload.setImageResource(R.drawable.file_download_false);
                    } catch (Exception e) {
                        Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show();
                    }
                });


            } else {
                //Hide Save option
                mImgIcDownload.setVisibility(View.GONE);

                // The check mark needs both multi-mode and this item's Uri path in the shared
                // selection, which also clears stale marks on recycled rows.
                if (WhatsUtils.getINSTANCE().isMultiMode && WhatsUtils.getINSTANCE().getSelectedPaths().contains(statusModel.getmDocumentFile().getUri().getPath()))
                    mImgIcChecked.setVisibility(View.VISIBLE);
                else
                    mImgIcChecked.setVisibility(View.GONE);
            }

            //Bind File Size
            mTvFileSize.setText(statusModel.getFileSize());


        }

        /**
         * Opens the Uri read-only, decodes the full image from its file descriptor, closes the
         * descriptor and returns the bitmap.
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
         * bindItem uses all six views without null checks, so each id must exist in
         * item_whats_status.
         */
        private void init(View itemView) {
            mTvFileSize = itemView.findViewById(R.id.tvFileSizeWAStatusItem);
            playIcon = itemView.findViewById(R.id.play_icon);
            mTvStatusTitle = itemView.findViewById(R.id.tvStatusTitleItemWAStatusList);
            mImgThumb = itemView.findViewById(R.id.imgStatusThumbItemWAStatusList);
            mImgIcDownload = itemView.findViewById(R.id.imgIcDownloadWAStatusItemWAStatusList);
            mImgIcChecked = itemView.findViewById(R.id.imgIcSelectedItemWA_Status);
        }

        public void openInFullScreen(WAStatusModelSDK30 model) {
            // hands the item to the click listener to show it in full screen
            WAStatusModel statusModel = new WAStatusModel(model);
            // Sends the converted model, the row's context and mWhoIs to the host.
            clickListener.onViewItem(itemView.getContext(), statusModel, mWhoIs);
        }
    }

    /**
     * Takes a WAStatusModel rather than the SDK30 model, so openInFullScreen must convert each
     * item before calling it.
     */
    public interface ClickListener {
        void onViewItem(Context mContext, WAStatusModel model, String mWhoIs);
    }
}
