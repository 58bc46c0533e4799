/*
 * Lists the media files of a messaging app's status folder in a two-column grid, keeping only
 * pictures or only videos depending on the mode argument. Each resume checks that the matching app
 * is installed, shows a progress dialog and runs a background task. On API 30 and up with granted
 * tree access, that task reads the folder as document files; otherwise it lists the plain folder
 * path. The task skips the rebuild when the entry count matches the last scan, kept in
 * totalStatuses. Tapping an item opens a detail screen for a result, and returning from it
 * requests an interstitial ad.
 */
package com.selredex.videodownloader.allvideo.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.selredex.videodownloader.allvideo.ActivityClasses.ItemViewActivity;
import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.adapters.WhatsStatusAdapter;
import com.selredex.videodownloader.allvideo.adapters.WhatsStatusAdapterSDK30;
import com.selredex.videodownloader.allvideo.models.WAStatusModel;
import com.selredex.videodownloader.allvideo.models.WAStatusModelSDK30;
import com.selredex.videodownloader.allvideo.utils.FilePathUtils;
import com.selredex.videodownloader.allvideo.utils.MethodUtils;
import com.selredex.videodownloader.allvideo.utils.WhatsStatusUtils;
import com.selredex.videodownloader.allvideo.utils.WhatsUtils;

import java.io.File;
import java.util.ArrayList;

public class WhatsStatusFragment extends Fragment {

    public static final String TAG = "WhatsStatusFragment";
    /**
     * Request code for the detail screen; onActivityResult reacts to this code only.
     */
    private static final int AD_REQUEST = 667;

    /**
     * Filled by the plain-file route and read by setAdapter; getStatses replaces it with a new
     * list before each rebuild, so old entries do not carry over.
     */
    private ArrayList<WAStatusModel> mStatusesList = new ArrayList<>();
    /**
     * Stays null until a document-tree scan gets a non-null file list, which is why
     * setAdapterSDK30 checks for null.
     */
    private ArrayList<WAStatusModelSDK30> mStatusesListSDK30;
    /**
     * Serves three roles: the folder the plain-file route lists, the "Business" substring test
     * that picks the app variant in onResume, and the prefix of every item's destination path.
     */
    private String mPath = "";
    /**
     * Only "pic" and "video", in any letter case, add items; any other value leaves the lists
     * empty and the no-status message shows.
     */
    private String mode = "";
    private Context mContext;
    private RecyclerView recyclerView;
    private TextView mTxtNoStatus;

    LinearLayout smartBannerLayout;



    public static final String ARGS_ARG1 = "args_arg1";
    public static final String ARGS_ARG2 = "args_arg2";


    public WhatsStatusFragment() {

    }

    /**
     * The stored context backs the getContext override below, which keeps returning it after
     * detach, because nothing shown clears the field.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * Both values go into the arguments bundle under the keys that onCreateView reads back.
     */
    public static Fragment newInstance(String path,String mode) {
        final Bundle args = new Bundle();
        args.putString(ARGS_ARG1,path);
        args.putString(ARGS_ARG2,mode);
        Fragment fragment = new WhatsStatusFragment();
        fragment.setArguments(args);


        return fragment;

    }
    /**
     * Entry count from the last scan, shared by every task run. Because it starts at 0, an empty
     * folder on the first resume returns early, so mStatusesList stays empty, mStatusesListSDK30
     * stays null and the no-status text appears.
     */
    int totalStatuses = 0;
    ProgressDialog progressDialog;
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The arguments are read here, before onResume, which needs mPath and mode.
        final View view = inflater.inflate(R.layout.fragment_whats_status, container, false);
        initView(view);
        smartBannerLayout = view.findViewById(R.id.smartBannerView);

            // A new banner is built on each view creation; clearing the container first keeps only
            // one ad view in it.
            AdView adView = new AdView(getContext());
            adView.setAdSize(new MethodUtils(getActivity()).getAdSize());

            smartBannerLayout.removeAllViews();
            smartBannerLayout.addView(adView);
            new MethodUtils(getActivity()).bindAdView(adView);

        // Cancelable, so the user can dismiss it with back while the scan runs; onPostExecute
        // hides it if it is still showing.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(true);
        progressDialog.setMessage("fetching...");

        if (getArguments() != null && getArguments().containsKey(ARGS_ARG1)) {

            mPath = getArguments().getString(ARGS_ARG1);
        }

        if (getArguments() != null && getArguments().containsKey(ARGS_ARG2)) {

            mode = getArguments().getString(ARGS_ARG2);
        }

        return view;



    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the detail screen; the count check in
        // the task keeps such returns from rebuilding an unchanged list.
        if (!mPath.contains("Business")) {

            if (isAppAvailable("com.whatsapp", getContext())) {
                mTxtNoStatus.setVisibility(View.GONE);
                showProgress();
                new statusesAsyncTask(false).execute();
            } else {
                mTxtNoStatus.setVisibility(View.VISIBLE);
                mTxtNoStatus.setText("WhatsApp is not installed on your mobile phone.");
            }
        } else {



            if (isAppAvailable("com.whatsapp.w4b", getContext())) {
                mTxtNoStatus.setVisibility(View.GONE);
                showProgress();
                new statusesAsyncTask(true).execute();
            } else {
                mTxtNoStatus.setVisibility(View.VISIBLE);
                mTxtNoStatus.setText("WhatsApp Business is not installed on your mobile phone.");
            }
        }
    }

    /**
     * The isShowing check keeps a second resume from showing the dialog again while it is already
     * up.
     */
    private void showProgress(){

        if (progressDialog!=null){

            if(!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * An installed package counts only if it has a launch intent; any exception during the lookup
     * reports it as missing.
     */
    private static boolean isAppAvailable( String packageName,Context context) {
        try {
            return context.getPackageManager()
                    .getLaunchIntentForPackage(packageName) != null;
        } catch (Exception ignored) {
        }
        return false;
    }


    private void hideProgress(){

        if (progressDialog!=null){

            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Unlike setAdapter, an empty or null list here leaves the previous adapter and grid in place
     * and only shows the message.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private void setAdapterSDK30(){


        if (mStatusesListSDK30!=null && mStatusesListSDK30.size()!=0){

            mTxtNoStatus.setVisibility(View.GONE);

            final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(layoutManager);
            // Taps go through startIntent, the same path the plain-file adapter uses.
            WhatsStatusAdapterSDK30 adapter = new WhatsStatusAdapterSDK30(getContext(), mStatusesListSDK30, mPath, new WhatsStatusAdapterSDK30.ClickListener() {
                @Override
                public void onViewItem(Context context, WAStatusModel info, String action) {

                    startIntent(info,action);
                }
            });

            recyclerView.setAdapter(adapter);
        }else {

            mTxtNoStatus.setVisibility(View.VISIBLE);
            mTxtNoStatus.setText("No status available or get help.");
        }

    }

    /**
     * A fresh adapter is installed even when the list is empty, so an emptied folder clears the
     * grid as well as showing the message.
     */
    private void setAdapter() {

        if (mStatusesList.size() == 0) {
            mTxtNoStatus.setVisibility(View.VISIBLE);
            mTxtNoStatus.setText("No status available or get help.");
        } else {
            mTxtNoStatus.setVisibility(View.GONE);
        }

        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        WhatsStatusAdapter adapter = new WhatsStatusAdapter(getContext(), mStatusesList, mPath, new WhatsStatusAdapter.ClickListener() {
            @Override
            public void onViewItem(Context context, WAStatusModel info, String action) {

                startIntent(info,action);
            }
        });

        recyclerView.setAdapter(adapter);


    }

    /**
     * The chosen item goes under "info" and the adapter's action string under "who"; starting for
     * a result is what lets onActivityResult follow the return.
     */
    private void startIntent(WAStatusModel info, String action){

        Intent intent = new Intent(getContext(), ItemViewActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("who", action);
        startActivityForResult(intent,AD_REQUEST);

    }

    /**
     * Any result code, including a cancel, leads to the interstitial, as long as the request code
     * matches.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AD_REQUEST ){

            showInterstital();
        }
    }

    /**
     * Exceptions from the ad helper are swallowed, so a failed ad request leaves the fragment
     * running.
     */
    private void showInterstital(){


        try{
            new MethodUtils(getActivity()).showInterstitialAd();
        }catch (Exception e){
        }
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        mTxtNoStatus = view.findViewById(R.id.txtNoStatus);
    }

    /**
     * The flag picks the business tree URI and access check instead of the standard ones. Scanning
     * runs off the main thread, and the adapter is built in onPostExecute on the main thread.
     */
    private class statusesAsyncTask extends AsyncTask<Void, Void, Void> {
        boolean isBusiness;

        public statusesAsyncTask(boolean isBusiness) {
            this.isBusiness = isBusiness;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            hideProgress();
            // Must match the tests in doInBackground, so the plain-file fallback shows its own list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && (isBusiness ? WhatsStatusUtils.Companion.checkIfGotWBAccess(getContext())
                    : WhatsStatusUtils.Companion.checkIfGotWAAccess(getContext()))) {
                setAdapterSDK30();
            }else {
                setAdapter();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            // The SDK test comes first, so the access check is only evaluated on API 30 and up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !isBusiness && WhatsStatusUtils.Companion.checkIfGotWAAccess(getContext())) {
                final DocumentFile[] parentDocFolder = DocumentFile.fromTreeUri(getContext(), WhatsStatusUtils.Companion.getWAUri()).listFiles();
                int totalStatus = 0;
                // Counts the entries of the child named ".Statuses"; with no such child the count
                // stays 0, and with two the last one wins.
                for (DocumentFile documentFile : parentDocFolder) {
                    if (documentFile.getName().equals(".Statuses")) {
                        totalStatus = documentFile.listFiles().length;
                    }
                }
                // Reload only when the number of statuses has changed
                if (totalStatus == totalStatuses) {
                    return null;
                }
                // The count is stored before the list is rebuilt, so the next resume rescans only
                // if the count changes. For example, 5 files then 5 again returns early and keeps
                // the old list, while 5 then 3 rebuilds it.
                totalStatuses = totalStatus;
                // If this returns null, the count is already updated but mStatusesListSDK30 keeps
                // its old value, so the grid shows the previous scan.
                final ArrayList<DocumentFile> files = WhatsStatusUtils.Companion.getStatuses(getContext(), WhatsStatusUtils.Companion.getWAUri());
                if (files!=null) {
                    mStatusesListSDK30 = new ArrayList<>();
                    for (DocumentFile file : files) {
                        getStatusFileSDK30(file);

                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isBusiness && WhatsStatusUtils.Companion.checkIfGotWBAccess(getContext())) {
                // Mirrors the standard branch above, reading the business tree URI instead.
                final DocumentFile[] parentDocFolder = DocumentFile.fromTreeUri(getContext(), WhatsStatusUtils.Companion.getWBUri()).listFiles();
                int totalStatus = 0;
                for (DocumentFile documentFile : parentDocFolder) {
                    if (documentFile.getName().equals(".Statuses")) {
                        totalStatus = documentFile.listFiles().length;
                    }
                }
                if (totalStatus == totalStatuses) {
                    return null;
                }
                totalStatuses = totalStatus;
                final ArrayList<DocumentFile> files = WhatsStatusUtils.Companion.getStatuses(getContext(), WhatsStatusUtils.Companion.getWBUri());
                if (files!=null) {
                    mStatusesListSDK30 = new ArrayList<>();
                    for (DocumentFile file : files) {
                        getStatusFileSDK30(file);

                    }
                }
            } else {
                // Used below API 30, or when tree access has not been granted for the selected
                // variant.
                getStatses(new File(mPath));
            }


            return null;
        }

        /**
         * A null listing, from a missing or unreadable folder, returns without changing the count.
         * The count includes subdirectories even though they are skipped, so 4 files plus 1 folder
         * counts as 5.
         */
        private void getStatses(File file) {
            try {
                File[] statuses = file.listFiles();
                if (statuses == null) {
                    return;
                }
                int totalStatus = statuses.length;
                if (totalStatus == totalStatuses) {
                    return;
                }
                totalStatuses = totalStatus;
                // Items are added one by one below; if an exception stops the loop, the catch
                // keeps the partly filled list.
                mStatusesList = new ArrayList<>();

                if (statuses != null) {

                    for (File status : statuses) {

                        // Subdirectories are skipped; only plain files are turned into file URIs
                        // and filtered by extension.
                        if (!status.isDirectory()) {
                            Uri uri = Uri.fromFile(status);
                            getStatusFile(uri);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.R)
        private void getStatusFileSDK30(DocumentFile file) {

            WAStatusModelSDK30 statusModel = new WAStatusModelSDK30();
            // The extension comes from the document URI text, so a name ending in ".MP4" gives
            // "MP4", which still matches the case-insensitive tests below.
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getUri().toString());

            // Entries whose extension is "nomedia" never become items, whatever the mode.
            if (!extension.equalsIgnoreCase("nomedia")) {
                if (mode.equalsIgnoreCase("pic")) {
                    if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("gif")) {


                        statusModel.setFileName(file.getName());
                        // The modified time becomes relative text through WhatsUtils, and the size
                        // becomes a readable string using the context.
                        statusModel.setDate(WhatsUtils.getTimeAgo(file.lastModified()));
                        statusModel.setStatusType(file.getType().toString());
                        statusModel.setmDocumentFile(file);
                        statusModel.setFilePath(FilePathUtils.getPath(getContext(), file.getUri()));
                        statusModel.setFileSize(WhatsUtils.getHumanReadableSize(file.length(), getContext()));
                        // The destination joins mPath and the file name, so mPath "/a/Statuses"
                        // and "x.jpg" give "/a/Statuses/x.jpg".
                        statusModel.setDestPath(mPath + File.separator + file.getName());
                        mStatusesListSDK30.add(statusModel);

                    }
                } else if (mode.equalsIgnoreCase("video")) {
                    // Video mode accepts only these four extensions; any other file is skipped
                    // without error.
                    if (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("mkv") ||
                            extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("avi")) {


                        statusModel.setFileName(file.getName());
                        statusModel.setDate(WhatsUtils.getTimeAgo(file.lastModified()));
                        statusModel.setStatusType(file.getType().toString());
                        statusModel.setmDocumentFile(file);
                        statusModel.setFilePath(FilePathUtils.getPath(getContext(), file.getUri()));
                        statusModel.setFileSize(WhatsUtils.getHumanReadableSize(file.length(), getContext()));
                        statusModel.setDestPath(mPath + File.separator + file.getName());
                        mStatusesListSDK30.add(statusModel);

                    }
                }
            }
        }

        /**
         * The file URI built in getStatses is turned back into a File so its name, time, size and
         * absolute path can be read directly.
         */
        private void getStatusFile(Uri uri) {
            File file = new File(uri.getPath());
            WAStatusModel statusModel = new WAStatusModel();
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());

            if (!extension.equalsIgnoreCase("nomedia")) {
                if (mode.equalsIgnoreCase("pic")) {
                    if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("gif")) {


                        statusModel.setFileName(file.getName());
                        statusModel.setDate(WhatsUtils.getTimeAgo(file.lastModified()));
                        // In this route the MIME type comes from WhatsUtils rather than from a
                        // document provider.
                        statusModel.setStatusType(WhatsUtils.getMimeType(file));
                        statusModel.setFilePath(file.getAbsolutePath());
                        statusModel.setFileSize(WhatsUtils.getHumanReadableSize(file.length(), getContext()));
                        statusModel.setDestPath(mPath + File.separator + file.getName());
                        mStatusesList.add(statusModel);

                    }
                } else if (mode.equalsIgnoreCase("video")) {
                    if (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("mkv") ||
                            extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("avi")) {


                        statusModel.setFileName(file.getName());
                        statusModel.setDate(WhatsUtils.getTimeAgo(file.lastModified()));
                        statusModel.setStatusType(WhatsUtils.getMimeType(file));
                        statusModel.setFilePath(file.getAbsolutePath());
                        statusModel.setFileSize(WhatsUtils.getHumanReadableSize(file.length(), getContext()));
                        statusModel.setDestPath(mPath + File.separator + file.getName());
                        mStatusesList.add(statusModel);

                    }
                }
            }
        }
    }
}
