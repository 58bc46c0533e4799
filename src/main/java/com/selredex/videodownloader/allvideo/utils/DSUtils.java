/*
 * Builds and shows the app's bottom sheet and help dialogs, all from the Context passed at
 * construction. showListSheet fills a RecyclerView with the given choices and reports a pick and
 * the sheet's dismissal through BSCallBack. Each help method creates a Dialog in the DemoDialog
 * style, optionally plays an animated raw resource through Glide, and closes on the OK button. The
 * Context must be an Activity for showListSheet, which casts it to reach the layout inflater.
 */
package com.selredex.videodownloader.allvideo.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.adapters.VideoQualityListAdapter;

import java.util.ArrayList;

public class DSUtils
{
    /**
     * Shared by every method; showListSheet additionally requires it to be an Activity.
     */
    private Context mContext;

    public DSUtils(Context c)
    {
        mContext = c;
    }

    /**
     * A pick closes the sheet and passes the picked string to onDownloadClicked; any close,
     * including the one after a pick, also reaches onBsHidden.
     */
    public void showListSheet(String title, String numText, ArrayList<String> list, String selectedItem, final BSCallBack callBack)
    {
        final BottomSheetDialog bottomSheets = new BottomSheetDialog(mContext);
        // The cast throws ClassCastException if the Context is not an Activity; the view is
        // inflated without a parent because the sheet becomes its container.
        View bottomSheetDialog = ((Activity) mContext).getLayoutInflater().inflate(R.layout.download_sheet_list_layout, null, false);
        bottomSheets.setContentView(bottomSheetDialog);

        TextView tvTitle = bottomSheetDialog.findViewById(R.id.tvTitleLayoutDownloadSheetList);
        RecyclerView recyclerView = bottomSheetDialog.findViewById(R.id.recyclerDownloadSheetList);

        tvTitle.setText(title);
        VideoQualityListAdapter videoQualityListAdapter = new VideoQualityListAdapter(mContext, list, selectedItem, new VideoQualityListAdapter.RecyclerCallBack()
        {
            @Override
            public void onItemClicked(String data, int position)
            {
                // Closing first means the sheet is gone before the caller reacts to the pick, and
                // that dismissal also triggers the listener set below.
                bottomSheets.dismiss();
                callBack.onDownloadClicked(data);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(videoQualityListAdapter);

        // Fires for every dismissal, whether from a pick, a back press or a tap outside, so
        // onBsHidden is the one place to react to the sheet going away.
        bottomSheets.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                callBack.onBsHidden();
            }
        });
        bottomSheets.show();
    }
    /**
     * Receives the results of showListSheet: the chosen item first, then the hidden notice.
     */
    public interface BSCallBack
    {
        void onDownloadClicked(String path);

        void onBsHidden();
    }

    /**
     * Shows a static help layout with no image; only the OK button closes it.
     */
    public void dialogYoutubeHelp() {
        final Dialog dialogHelp = new Dialog(mContext, R.style.DemoDialog);
        dialogHelp.setContentView(R.layout.dialog_youtube_help_layout);
        Button btnOk = dialogHelp.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(v -> dialogHelp.dismiss());
        dialogHelp.show();
    }

    /**
     * Shares dialog_help_layout with dialogTwitterlHelp; the two differ only in which raw
     * animation Glide plays.
     */
    public void dialogGeneralHelp() {
        final Dialog dialogHelp = new Dialog(mContext, R.style.DemoDialog);
        dialogHelp.setContentView(R.layout.dialog_help_layout);
        Button btnOk = dialogHelp.findViewById(R.id.btnOk);
        ImageView gifImageView = dialogHelp.findViewById(R.id.gifHelp);
        // Wrapping the ImageView in this Glide target lets the animated raw resource play in it
        // instead of showing a still frame.
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(gifImageView);
        Glide.with(mContext).load(R.raw.download_demo_gif).into(imageViewTarget);
        btnOk.setOnClickListener(v -> dialogHelp.dismiss());
        dialogHelp.show();
    }

    /**
     * Like dialogGeneralHelp but with a tappable first step that reports back to the caller.
     */
    public void dialogFbHelp(ClickCallback clickCallback) {
        final Dialog dialogHelp = new Dialog(mContext, R.style.DemoDialog);
        dialogHelp.setContentView(R.layout.dialog_fb_help_layout);
        Button btnOk = dialogHelp.findViewById(R.id.btnOk);
        TextView step1 = dialogHelp.findViewById(R.id.step1);
        ImageView gifImageView = dialogHelp.findViewById(R.id.gifHelp);
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(gifImageView);
        Glide.with(mContext).load(R.raw.download_demo_gif).into(imageViewTarget);
        // The step text is rendered from HTML markup stored in the string resource.
        step1.setText(Html.fromHtml(mContext.getString(R.string.step_1)));
        btnOk.setOnClickListener(v -> dialogHelp.dismiss());
        // Tapping the step both closes the dialog and notifies the caller, so the caller can act
        // on a closed dialog.
        step1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelp.dismiss();
                clickCallback.onLinkClick();
            }
        });
        dialogHelp.show();
    }

    public interface ClickCallback{
        void onLinkClick();
    }

    public void dialogInstaHelp() {
        final Dialog dialogHelp = new Dialog(mContext, R.style.DemoDialog);
        dialogHelp.setContentView(R.layout.dialog_insta_help_layout);
        Button btnOk = dialogHelp.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(v -> dialogHelp.dismiss());
        dialogHelp.show();
    }

    /**
     * Reuses the general help layout and swaps in the Twitter demo animation.
     */
    public void dialogTwitterlHelp() {
        final Dialog dialogHelp = new Dialog(mContext, R.style.DemoDialog);
        dialogHelp.setContentView(R.layout.dialog_help_layout);
        Button btnOk = dialogHelp.findViewById(R.id.btnOk);
        ImageView gifImageView = dialogHelp.findViewById(R.id.gifHelp);
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(gifImageView);
        Glide.with(mContext).load(R.raw.twitter_demo_gif).into(imageViewTarget);
        btnOk.setOnClickListener(v -> dialogHelp.dismiss());
        dialogHelp.show();
    }

}
