/*
 * Lists the files in the download folder stored in SharedPref as a two-column grid, split into
 * video, image and audio tabs by MIME type, and acts on a multi-selection held in the WhatsUtils
 * singleton. loadData checks the storage permission on API 23 and up, then starts statusAsyncTask.
 * That task scans the folder on a background thread into mVideosList, and its onPostExecute calls
 * setAdapter to filter the list for the selected tab. Tab changes, onResume and the delete and
 * move buttons in MainActivity's toolbar all run loadData again. disableMode ends selection mode;
 * the back key and onDetach call it too. Opening an item starts ItemViewActivity for a result, and
 * an interstitial ad is shown when that activity returns.
 */
package com.selredex.videodownloader.allvideo.fragments;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.selredex.videodownloader.allvideo.ActivityClasses.ItemViewActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.MainActivity;
import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.SharedPref;
import com.selredex.videodownloader.allvideo.adapters.WhatsStatusAdapter;
import com.selredex.videodownloader.allvideo.models.WAStatusModel;
import com.selredex.videodownloader.allvideo.utils.Constants;
import com.selredex.videodownloader.allvideo.utils.MethodUtils;
import com.selredex.videodownloader.allvideo.utils.WhatsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class GalleryFragment extends Fragment {

    View rootView;
    private RecyclerView recyclerView;
    private WhatsStatusAdapter mAdapter;
    private TextView mTxtNoDownloads;
    /**
     * Request code for ItemViewActivity; onActivityResult shows an interstitial only when this
     * code comes back.
     */
    private static final int AD_REQUEST = 445;
    private SharedPref sharedPref;
    private Context mContext;
    /**
     * Replaced by each background scan and read by setAdapter on the main thread; it holds every
     * scanned file of every type, and setAdapter filters it per tab.
     */
    private ArrayList<WAStatusModel> mVideosList;
    public static final String TAG = GalleryFragment.class.getSimpleName();
    TabLayout tabLayout;
    public LinearLayout smartBannerLayout;
    /**
     * Points to the most recently created view's instance; onCreateView sets it, and IS_ALIVE is
     * set true there and in onStart.
     */
    public static GalleryFragment sInstance;
    public static boolean IS_ALIVE;

    public GalleryFragment() {
    }

    public static GalleryFragment newInstance() {
        return new GalleryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        sInstance = this;
        IS_ALIVE = true;

        sharedPref = new SharedPref(getContext());
        tabLayout = rootView.findViewById(R.id.tab_layout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        mTxtNoDownloads = rootView.findViewById(R.id.txtNoItem);

        // Videos is selected when the tabs are added, so the first load (from onResume) shows
        // videos; positions 0, 1 and 2 must match the three filter branches in setAdapter.
        tabLayout.addTab(tabLayout.newTab().setText("Videos"), true);
        tabLayout.addTab(tabLayout.newTab().setText("Images"), false);
        tabLayout.addTab(tabLayout.newTab().setText("Audios"), false);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection rescans the folder from disk rather than just refiltering
                // mVideosList.
                loadData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tabLayout) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tabLayout) {
            }
        });

        ((MainActivity) getActivity()).deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete and secure buttons belong to MainActivity, so they act on whatever
                // paths are selected in the shared WhatsUtils instance.
                deleteClicked();
            }
        });

        ((MainActivity) getActivity()).secureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Toast.makeText(getContext(), "moving...", Toast.LENGTH_SHORT).show();
                    // Each selected file that still exists is moved into Constants.hideFolderPath,
                    // and loadData runs after every move, so three moved files start three scans.
                    // A failed move is logged and the loop goes on; any other exception skips the
                    // "done." toast and disableMode.
                    for (String selectedPath : WhatsUtils.getINSTANCE().getSelectedPaths()) {
                        File file = new File(selectedPath);
                        if (file.exists()) {
                            try {
                                final File hideFolderFile = new File(Constants.hideFolderPath);
                                new MethodUtils(getActivity()).moveFile(null, file, hideFolderFile);
                                loadData();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // mContext was cached by the getContext override, so it is non-null once
                    // getContext has run during view creation.
                    Toast.makeText(mContext, "done.", Toast.LENGTH_SHORT).show();
                    disableMode();
                } catch (Exception e) {
                }
            }
        });
        // The banner AdView is created in code with MethodUtils' size and replaces anything
        // already in the container.
        smartBannerLayout = rootView.findViewById(R.id.smartBannerView);
        AdView mAdView = new AdView(getContext());
        mAdView.setAdSize(new MethodUtils(getActivity()).getAdSize());
        smartBannerLayout.removeAllViews();
        smartBannerLayout.addView(mAdView);
        new MethodUtils(getActivity()).bindAdView(mAdView);

        return rootView;
    }

    /**
     * Copies sourceFile into destFolder under the same name, creating the folder if needed; for
     * example /a/clip.mp4 into /x becomes /x/clip.mp4. If that target already exists it shows
     * "Already Saved" and writes nothing, and any IOException from the copy or the closes is
     * caught here and shown as "Error".
     */
    public void copyFile(File sourceFile, File destFolder) throws IOException {
        FileChannel src = null;
        FileChannel dst = null;
        if (!destFolder.exists()) {
            destFolder.mkdirs();
        }

        File destFile = new File(destFolder.getAbsolutePath() + File.separator + sourceFile.getName());
        if (destFile.exists()) {
            Toast.makeText(mContext, "Already Saved", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Once the copy is made the media scanner indexes the source and the copy; the finally
            // block closes both channels.
            try {
                src = new FileInputStream(sourceFile).getChannel();
                dst = new FileOutputStream(destFile).getChannel();
                // Copies src.size() bytes into the new, empty file starting at position 0, in a
                // single call.
                dst.transferFrom(src, 0, src.size());

                refreshGallery(sourceFile.getAbsolutePath());
                refreshGallery(destFile.getAbsolutePath());
                new MethodUtils(getActivity()).showCustomToast("Saved", Toast.LENGTH_LONG);
            } finally {
                if (src != null) {
                    src.close();
                }
                if (dst != null) {
                    dst.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the media scanner to index one path; the completion callback does nothing and any
     * exception is dropped, so callers get no result back.
     */
    private void refreshGallery(String path) {
        try {
            MediaScannerConnection.scanFile(mContext, new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
        }
    }

    private void loadData() {
        // Runtime permission checks exist only from API 23; below that, the scan starts directly.
        // Without the permission only a toast is shown and the grid keeps what it showed before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getContext(), "Please allow the storage permission!", Toast.LENGTH_SHORT).show();
            } else {
                // The folder is read from SharedPref on every call, so a changed download folder
                // is picked up on the next load.
                new statusAsyncTask(sharedPref.getDownloadPth()).execute();
            }
        } else {
            new statusAsyncTask(sharedPref.getDownloadPth()).execute();
        }
    }

    private void deleteClicked() {
        // Each selected path that still exists is removed from disk; then selection mode ends and
        // the folder is rescanned so the grid drops the deleted items.
        for (String selectedPath : WhatsUtils.getINSTANCE().getSelectedPaths()) {
            File file = new File(selectedPath);
            if (file.exists()) {
                file.delete();
            }
        }
        Toast.makeText(mContext, "deleted.", Toast.LENGTH_SHORT).show();
        disableMode();
        loadData();
    }

    /**
     * Deletes the MediaStore Files row whose DATA column equals the file's absolute path, runs the
     * same delete again if the file still exists, and returns true only if the file is gone
     * afterwards.
     */
    public static boolean delete(Context context, final File file) {
        final String where = MediaStore.MediaColumns.DATA + "=?";
        final String[] selectionArgs = new String[]{
                file.getAbsolutePath()
        };
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri filesUri = MediaStore.Files.getContentUri("external");
        contentResolver.delete(filesUri, where, selectionArgs);
        if (file.exists()) {
            contentResolver.delete(filesUri, where, selectionArgs);
        }
        return !file.exists();
    }

    /**
     * Ends selection mode: restores MainActivity's normal buttons, clears the shared mode flag and
     * selected paths, and redraws the grid; mAdapter stays null until the first setAdapter, hence
     * the check.
     */
    private void disableMode() {
        onItemUnSelected();
        WhatsUtils.getINSTANCE().isMultiMode = false;
        WhatsUtils.getINSTANCE().getSelectedPaths().clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up files added or removed while the screen was hidden,
        // including after returning from ItemViewActivity.
        loadData();
    }

    /**
     * Scans one folder off the main thread, then builds the adapter on the main thread in
     * onPostExecute.
     */
    private class statusAsyncTask extends AsyncTask<Void, Void, Void> {

        String path;

        public statusAsyncTask(String path) {
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            getStatses(new File(path));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setAdapter();
        }

        /**
         * Only the folder's top level is listed; subfolders and files with the extension "nomedia"
         * are skipped. For "clip.mp4" the extension is "mp4" and MimeTypeMap gives "video/mp4". A
         * missing folder makes listFiles return null, leaving the list empty, and an exception
         * keeps whatever was added before it.
         */
        private void getStatses(File file) {
            try {
                mVideosList = new ArrayList<>();
                File[] allFiles = file.listFiles();

                if (allFiles != null) {
                    for (int i = 0; i < allFiles.length; i++) {
                        File eachfile = allFiles[i];
                        if (!eachfile.isDirectory()) {
                            WAStatusModel statusModel = new WAStatusModel();
                            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(eachfile).toString());
                            if (!extension.equalsIgnoreCase("nomedia")) {
                                statusModel.setFileName(eachfile.getName());
                                statusModel.setDate(WhatsUtils.getTimeAgo(eachfile.lastModified()));
                                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                                statusModel.setStatusType(type);
                                statusModel.setFilePath(eachfile.getAbsolutePath());
                                statusModel.setFileSize(WhatsUtils.getHumanReadableSize(eachfile.length(),getContext()));
                                // Built from the configured folder string, not from
                                // getAbsolutePath as filePath is.
                                statusModel.setDestPath(path + File.separator + eachfile.getName());
                                mVideosList.add(statusModel);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The empty message depends on the whole scan, not on the filtered tab: with only 3 images in
     * the folder, the Videos tab hides the message and shows an empty grid. Any exception here is
     * swallowed.
     */
    private void setAdapter() {
        try {
            if (mVideosList != null && mVideosList.size() != 0) {
                mTxtNoDownloads.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                mTxtNoDownloads.setText("No media found!");
                mTxtNoDownloads.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            // Only items whose MIME type contains the tab's word go in, e.g. "video/mp4" for tab
            // 0; a type of null never matches.
            ArrayList<WAStatusModel> temp = new ArrayList<>();

            // Files with an unknown extension have no MIME type and fit no tab
            if (tabLayout.getSelectedTabPosition() == 0) {
                for (WAStatusModel model : mVideosList) {
                    if (model.getStatusType() != null && model.getStatusType().toLowerCase().contains("video")) {
                        temp.add(model);
                    }
                }
            } else if (tabLayout.getSelectedTabPosition() == 1) {
                for (WAStatusModel model : mVideosList) {
                    if (model.getStatusType() != null && model.getStatusType().toLowerCase().contains("image")) {
                        temp.add(model);
                    }
                }
            } else if (tabLayout.getSelectedTabPosition() == 2) {
                for (WAStatusModel model : mVideosList) {
                    if (model.getStatusType() != null && model.getStatusType().toLowerCase().contains("audio")) {
                        temp.add(model);
                    }
                }
            }


            // A new adapter and layout manager are made on every load; TAG goes into the adapter
            // and comes back through onViewItem, which passes it on as the "who" extra.
            mAdapter = new WhatsStatusAdapter(getContext(), temp, TAG, new WhatsStatusAdapter.ClickListener() {
                @Override
                public void onViewItem(Context context, WAStatusModel model, String tag) {
                    startIntent(model, tag);
                }
            });
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            recyclerView.setAdapter(mAdapter);

        } catch (Exception e) {
        }
    }

    /**
     * The model goes into the Intent as an extra, so WAStatusModel must be Serializable or
     * Parcelable for this to compile.
     */
    private void startIntent(WAStatusModel model, String tag) {
        Intent intent = new Intent(getContext(), ItemViewActivity.class);
        intent.putExtra("info", model);
        intent.putExtra("who", tag);
        startActivityForResult(intent, AD_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AD_REQUEST) {
            new MethodUtils(getActivity()).showInterstitialAd();
        }
    }

    /**
     * Deletes the MediaStore row by canonical path, or by absolute path when canonicalizing
     * throws; if no row matched and the two paths differ, as through a symlink, it deletes by the
     * absolute path as well.
     */
    private void deleteMediaFile(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        int result = contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Runs before super.onDetach while getActivity still returns MainActivity, so its toolbar
        // isn't left showing delete and secure.
        disableMode();
        super.onDetach();
    }

    @Override
    public Context getContext() {
        // Keeps the first non-null context so later toasts and callbacks still have one; a null
        // from super is not cached, so the next call asks again.
        if (mContext == null) {
            mContext = super.getContext();
        }
        return mContext;
    }

    @Override
    public void onStart() {

        IS_ALIVE = true;
        // The root view must be focusable and hold focus to receive the back key through this
        // listener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // A visible delete button marks selection mode; back then ends it and consumes
                    // the event instead of leaving the screen.
                    if (((MainActivity) getActivity()).deleteBtn.getVisibility() == View.VISIBLE) {
                        onItemUnSelected();
                        disableMode();
                        return true;
                    }
                }
                return false;
            }
        });
        super.onStart();
    }

    /**
     * Switches MainActivity's toolbar back from selection mode; INVISIBLE keeps the hidden
     * buttons' layout space.
     */
    private void onItemUnSelected() {
        ((MainActivity) getActivity()).dotMenuBtn.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).searchBtn.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).deleteBtn.setVisibility(View.INVISIBLE);
        ((MainActivity) getActivity()).secureBtn.setVisibility(View.INVISIBLE);
    }
}
