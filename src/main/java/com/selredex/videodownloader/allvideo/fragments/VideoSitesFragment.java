/*
 * Hosts the app's home grid: each tile opens another screen, loads a fixed site start page in
 * BrowserActivity with the same url/new_tab/private extras, or shows a small input dialog whose
 * text goes to BrowserActivity or DownloaderService. onCreateView builds the list of allowed video
 * mime types, binds every tile, and places a medium-rectangle AdView through MethodUtils. The
 * video cutter and video-to-MP3 tiles share one path: pickFromGallery starts a system chooser with
 * a request code, and onActivityResult checks the returned Uri with checkIfUriCanBeUsedForVideo. A
 * valid Uri then opens TrimmerActivity or runs an AudioConverter into the download folder from
 * SharedPref. The secure folder screen is started for a result so that its return shows an
 * interstitial, which is also shown when either input dialog is cancelled.
 */
package com.selredex.videodownloader.allvideo.fragments;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selredex.videodownloader.allvideo.ActivityClasses.AdsActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.BrowserActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.HistoryActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.LikeeActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.SecureFolderActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.WhatsActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.WhatsBusinessActivity;
import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.SharedPref;
import com.selredex.videodownloader.allvideo.interfaces.DownloaderInterface;
import com.selredex.videodownloader.allvideo.models.FeatureAdsModel;
import com.selredex.videodownloader.allvideo.service.DownloaderService;
import com.selredex.videodownloader.allvideo.utils.AudioConverter;
import com.selredex.videodownloader.allvideo.utils.MethodUtils;
import com.selredex.videodownloader.allvideo.videoTrimmer.ThirdPartyIntentsUtil;
import com.selredex.videodownloader.allvideo.videoTrimmer.TrimmerActivity;
import com.vidzone.video_trimmer_library.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class VideoSitesFragment extends Fragment {

    /**
     * Tile views looked up in onCreateView; they stay null until that method runs, so the click
     * helpers below assume the view exists.
     */
    LinearLayout fbReels, videoCutter, videoToMp3, instaDp, history,
            dailymotion, instagram, twitter, vimeo, browser, whats, whatsBusi, fb, bookmarks, secureFolder, likee;
    TextView moreApps;
    /**
     * onFragAdClick acts only when this model and its link are both non-null.
     */
    FeatureAdsModel featureAdsModel;
    /**
     * Intent extra key under which startTrimActivity passes the chosen video Uri; it is public so
     * the receiving activity can read the same key.
     */
    public static String EXTRA_INPUT_URI = "EXTRA_INPUT_URI";
    /**
     * The three request codes are distinct, and onActivityResult uses them to route results.
     * REQUEST_AD marks the secure folder launch, and the other two tell the trimmer and
     * audio-converter picks apart.
     */
    private final int REQUEST_AD = 123,REQUEST_VIDEO_TRIMMER = 11,REQUEST_AUDIO_CONVERTER = 22;
    /**
     * Static, so one flag is shared by every instance: pickFromGallery sets it before launching
     * the chooser, and onActivityResult clears it only when the result is not RESULT_OK.
     */
    public static boolean isActive = false;

    public LinearLayout smartBannerLayout;
    View rootView;

    public VideoSitesFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored; the fragment always gets an empty argument Bundle.
     */
    public static VideoSitesFragment newInstance(String param1, String param2) {
        VideoSitesFragment fragment = new VideoSitesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * Extensions accepted for picked videos. onCreateView turns them into mime types, and
     * checkIfUriCanBeUsedForVideo compares against those types rather than against the extensions.
     */
    private ArrayList<String> allowedVideoFileExtensions = new ArrayList<>(Arrays.asList("mp4"));
    /**
     * Filled in onCreateView, so it is empty before the first view is created. A repeated
     * onCreateView appends the same types again, which does not change contains checks.
     */
    private ArrayList<String> videosMimeTypes = new ArrayList<>(allowedVideoFileExtensions.size());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_video_sites, container, false);

        // Extensions with no known mime type are skipped. The "mp4" entry maps to "video/mp4", so
        // a picked "video/3gpp" file is rejected later.
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        for (String extension : allowedVideoFileExtensions){
            String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
            if (mimeType != null){
                videosMimeTypes.add(mimeType);
            }
        }

        fb = rootView.findViewById(R.id.fb);
        dailymotion = rootView.findViewById(R.id.dailymotion);
        fbReels = rootView.findViewById(R.id.fbReels);
        instaDp = rootView.findViewById(R.id.instaDp);
        instagram = rootView.findViewById(R.id.instagram);
        twitter = rootView.findViewById(R.id.twitter);
        likee = rootView.findViewById(R.id.likee);
        vimeo = rootView.findViewById(R.id.vimeo);
        whats = rootView.findViewById(R.id.whats);
        whatsBusi = rootView.findViewById(R.id.whatsBusiness);
        videoCutter = rootView.findViewById(R.id.videoCutter);
        videoToMp3 = rootView.findViewById(R.id.videoToMp3);
        browser = rootView.findViewById(R.id.browser);
        bookmarks = rootView.findViewById(R.id.bookmarks);
        history = rootView.findViewById(R.id.history);
        secureFolder = rootView.findViewById(R.id.secureFolder);
        moreApps = rootView.findViewById(R.id.moreApps);
        smartBannerLayout = rootView.findViewById(R.id.smartBannerView);
        // The ad is built in code with the fixed medium-rectangle size (300x250 dp) and replaces
        // anything already inside the banner container.
        AdView adView = new AdView(getContext());
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

        smartBannerLayout.removeAllViews();
        smartBannerLayout.addView(adView);

        // MethodUtils wraps an Activity, so it is built from getActivity() here and again in each
        // callback that needs it.
        MethodUtils methodUtils = new MethodUtils(getActivity());
        methodUtils.bindAdView(adView);

        // Both tools go through the same picker and are told apart only by the request code that
        // comes back in onActivityResult.
        videoCutter.setOnClickListener(view -> {
            pickFromGallery(REQUEST_VIDEO_TRIMMER);
        });

        videoToMp3.setOnClickListener(view -> {
            pickFromGallery(REQUEST_AUDIO_CONVERTER);
        });

        whats.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), WhatsActivity.class);
            startActivity(intent);
        });

        whatsBusi.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), WhatsBusinessActivity.class);
            startActivity(intent);
        });

        // Unlike the fixed-site tiles, the start page comes from SharedPref, so it follows the
        // user's saved default.
        browser.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), BrowserActivity.class);
            SharedPref sharedPref = new SharedPref(getContext());
            intent.putExtra("url", sharedPref.getDefaultWeb());
            intent.putExtra("new_tab", false);
            intent.putExtra("private", false);
            startActivity(intent);
        });

        fb.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), BrowserActivity.class);
            intent.putExtra("url", "https://m.facebook.com/");
            intent.putExtra("new_tab", false);
            intent.putExtra("private", false);
            startActivity(intent);
        });

        fbReels.setOnClickListener(view -> onFbReelsClicked());

        instaDp.setOnClickListener(view -> onInstaDpClicked());

        dailymotion.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), BrowserActivity.class);
            intent.putExtra("url", "https://www.dailymotion.com/");
            intent.putExtra("new_tab", false);
            intent.putExtra("private", false);
            startActivity(intent);
        });


        instagram.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), BrowserActivity.class);
            intent.putExtra("url", "https://www.instagram.com/");
            intent.putExtra("new_tab", false);
            intent.putExtra("private", false);
            startActivity(intent);
        });

        twitter.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), BrowserActivity.class);
            intent.putExtra("url", "https://twitter.com/");
            intent.putExtra("new_tab", false);
            intent.putExtra("private", false);
            startActivity(intent);
        });

        vimeo.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), BrowserActivity.class);
            intent.putExtra("url", "https://vimeo.com/");
            intent.putExtra("new_tab", false);
            intent.putExtra("private", false);
            startActivity(intent);
        });

        likee.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), LikeeActivity.class);
            startActivity(intent);
        });

        // Bookmarks and history open the same activity and differ only in the "activity" extra
        // value.
        bookmarks.setOnClickListener(view -> {
            Intent iHistory = new Intent(getContext(),
                    HistoryActivity.class);
            iHistory.putExtra("activity", "bookmark");
            iHistory.putExtra("main", true);
            startActivity(iHistory);
        });

        history.setOnClickListener(view -> {
            Intent iHistory = new Intent(getContext(),
                    HistoryActivity.class);
            iHistory.putExtra("activity", "history");
            iHistory.putExtra("main", true);
            startActivity(iHistory);
        });

        secureFolder.setOnClickListener(view -> {
            // Started for a result only so that onActivityResult can show an interstitial when
            // this screen returns, whatever result code it gives.
            startActivityForResult(new Intent(getContext(), SecureFolderActivity.class), REQUEST_AD);
        });

        moreApps.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), AdsActivity.class);
            startActivity(intent);
        });

        return rootView;
    }

    /**
     * Shows the shared input dialog layout. Download accepts the text only if it contains one of
     * two fixed host fragments, then opens it in BrowserActivity and closes the dialog; any other
     * text keeps the dialog open with an error.
     */
    private void onFbReelsClicked() {
        Dialog dialog = new Dialog(getContext(), R.style.DemoDialog);
        dialog.setContentView(R.layout.item_input_dialog);
        final ImageView cancelDialog = dialog.findViewById(R.id.cancelDialog);
        final EditText editText = dialog.findViewById(R.id.txt_input);
        final Button paste = dialog.findViewById(R.id.paste_btn);
        final Button download = dialog.findViewById(R.id.btn_download);

        // Clearing focus keeps the field from being focused when the dialog opens.
        editText.clearFocus();

        // The interstitial is requested before the dismiss, so cancelling always tries to show an
        // ad.
        cancelDialog.setOnClickListener(v -> {
            showInterstitial();
            dialog.dismiss();
        });

        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager cm = (ClipboardManager) getContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // Takes the text of the first item of the primary clip. An empty clipboard or
                    // a non-text clip throws, the empty catch swallows it, and the field stays as
                    // it was.
                    String sharedLink = cm.getPrimaryClip().getItemAt(0).getText().toString();

                    // Clearing and then appending, rather than setText, leaves the cursor after
                    // the pasted link.
                    editText.setText("");
                    editText.append(sharedLink);

                } catch (Exception e) {
                }
            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host check runs on the raw text, while the URL passed on is trimmed, so "
                // fb.watch/abc " passes and is sent as "fb.watch/abc".
                if (editText.getText().toString().contains("facebook.com/") || editText.getText().toString().contains("fb.watch/")) {
                    if (!editText.getText().toString().trim().equals("")){
                        Intent intent = new Intent(getContext(), BrowserActivity.class);
                        intent.putExtra("url", editText.getText().toString().trim());
                        intent.putExtra("new_tab", false);
                        intent.putExtra("private", false);
                        startActivity(intent);

                        dialog.dismiss();
                        return;
                    }

                }
                // Reached for any text that fails the checks above, because the success branch
                // returns early.
                editText.setError("Invalid input!");
            }
        });
        dialog.show();
    }

    /**
     * Reuses the same dialog layout with a different hint and button label. The typed username is
     * appended to the site root and sent to DownloaderService, and each media callback downloads
     * to a name stamped with the current time.
     */
    private void onInstaDpClicked() {
        Dialog dialog = new Dialog(getContext(), R.style.DemoDialog);
        dialog.setContentView(R.layout.item_input_dialog);
        final ImageView cancelDialog = dialog.findViewById(R.id.cancelDialog);
        final EditText editText = dialog.findViewById(R.id.txt_input);
        final Button paste = dialog.findViewById(R.id.paste_btn);
        final Button download = dialog.findViewById(R.id.btn_download);

        editText.clearFocus();
        editText.setHint(getString(R.string.insta_dp_hint));
        download.setText("Download");

        cancelDialog.setOnClickListener(v -> {
            showInterstitial();
            dialog.dismiss();
        });

        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager cm = (ClipboardManager) getContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    String sharedLink = cm.getPrimaryClip().getItemAt(0).getText().toString();

                    editText.setText("");
                    editText.append(sharedLink);

                } catch (Exception e) {
                }
            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // A blank or whitespace-only username stops here, before any progress dialog
                    // is shown.
                    if (editText.getText()==null||editText.getText().toString().trim().equals("")){
                        editText.setError("Invalid username!");
                        return;
                    }

                    // The progress dialog cannot be cancelled, so it stays up until one of the
                    // four callbacks below dismisses it.
                    ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("Fetching Data...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // The emptiness check trims, but the URL uses the raw text, so spaces typed
                    // around a name end up in the URL.
                    String url = "https://www.instagram.com/" + editText.getText().toString();
                    DownloaderService downloaderService = new DownloaderService(getContext(), new DownloaderInterface() {
                        @Override
                        public void video(String videoUrl) {
                            progressDialog.dismiss();
                            // The name carries the creation time to the second, with the hour in
                            // 24-hour form. The extension matches the media kind of each callback.
                            String fileMane = "Video - " + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".mp4";
                            MethodUtils methodUtils = new MethodUtils(getActivity());
                            methodUtils.startDownload(videoUrl, fileMane);
                        }

                        @Override
                        public void image(String imgUrl) {
                            progressDialog.dismiss();
                            // The format gives 24-hour time, so a capture at 9:05:07 PM ends the
                            // name in "-21-05-07.jpg".
                            String fileMane = "Image - " + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".jpg";
                            MethodUtils methodUtils = new MethodUtils(getActivity());
                            methodUtils.startDownload(imgUrl, fileMane);
                        }

                        @Override
                        public void gif(String gifUrl) {
                            progressDialog.dismiss();
                            String fileMane = "Gif - " + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".gif";
                            MethodUtils methodUtils = new MethodUtils(getActivity());
                            methodUtils.startDownload(gifUrl, fileMane);
                        }

                        @Override
                        public void onFailed(String message) {
                            // Failure only closes the progress dialog and shows the service's
                            // message; nothing is downloaded.
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    });

                    downloaderService.fetchInstagramDp(url);
                    // The input dialog closes right after the fetch is requested, while the
                    // progress dialog stays until a callback arrives.
                    dialog.dismiss();

                } catch (Exception e) {
                }
            }
        });
        dialog.show();

    }


    /**
     * Opens the ad link with ACTION_VIEW. If no app can handle it, startActivity throws
     * ActivityNotFoundException, which the empty catch swallows.
     */
    public void onFragAdClick() {

        try {
            if (featureAdsModel != null && featureAdsModel.getLink() != null) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(featureAdsModel.getLink()));
                startActivity(browserIntent);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Uses the trimmer request code, so a recorded clip would follow the same validate-then-trim
     * path as a picked one.
     */
    private void openVideoCapture() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(takeVideoIntent, REQUEST_VIDEO_TRIMMER);
    }

    /**
     * When storage read permission is missing, it only shows a toast and returns; no permission
     * request is made here.
     */
    private void pickFromGallery(int requestCode) {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            Toast.makeText(getContext(),"Please allow storage permission from setting.",Toast.LENGTH_LONG).show();
            return;
        }
        isActive = true;
        Intent intent = new Intent();
        // Only video content is offered by the chooser
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser result comes back to this fragment's onActivityResult with the given request
        // code.
        startActivityForResult(Intent.createChooser(intent,"Select Video"), requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both tool branches read data.getData(), so they rely on the picker returning a non-null
        // Intent with RESULT_OK.
        if (resultCode == RESULT_OK){
            if (requestCode == REQUEST_VIDEO_TRIMMER) {
                Uri selectedUri = data.getData();
                if (selectedUri != null && checkIfUriCanBeUsedForVideo(selectedUri)){
                    startTrimActivity(selectedUri);
                }else {
                    Toast.makeText(getContext(), R.string.msg, Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == REQUEST_AUDIO_CONVERTER) {
                Uri selectedUri = data.getData();
                if (selectedUri != null && checkIfUriCanBeUsedForVideo(selectedUri)) {
                    // The converter works on a file path, so the content Uri is first resolved to
                    // a path through FileUtils.
                    String inputPath = new FileUtils().getPath(getContext(), selectedUri);
                    AudioConverter audioConverter = new AudioConverter(getContext()) {
                        @Override
                        protected void onComplete() {
                            // Both callbacks go through runOnUiThread, so the toast is shown on
                            // the main thread whichever thread the converter calls back on.
                            getActivity().runOnUiThread(() -> new MethodUtils(getActivity()).showCustomToast("Done!", Toast.LENGTH_SHORT));
                        }

                        @Override
                        protected void onFailed() {
                            getActivity().runOnUiThread(() -> new MethodUtils(getActivity()).showCustomToast("something went wrong!", Toast.LENGTH_SHORT));
                        }
                    };
                    try {
                        SharedPref sharedPref = new SharedPref(getContext());
                        // The string concatenation turns a null download path into the literal
                        // text "null" instead of a null argument to File.
                        File appDirectory = new File("" + sharedPref.getDownloadPth());
                        if (!appDirectory.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            appDirectory.mkdirs();
                        }
                        // The name uses a random double, for example "Audio - 0.7312...mp3", so
                        // repeated conversions are unlikely to overwrite one another.
                        String outPutFile = appDirectory.getAbsolutePath() + "/Audio - " + Math.random() + ".mp3";
                        audioConverter.getVideoUsingMuxer(inputPath, outPutFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(getContext(), R.string.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }else {
            isActive = false;
        }

        // Checked outside the RESULT_OK branch, so returning from the secure folder shows an
        // interstitial even when it was cancelled.
        if (requestCode == REQUEST_AD) {
            showInterstitial();
        }

    }
    /**
     * Any exception from building MethodUtils or showing the ad is swallowed, so callers can call
     * this without guarding it.
     */
    private void showInterstitial(){
        try {
            MethodUtils methodUtils = new MethodUtils(getActivity());
            methodUtils.showInterstitialAd();
        }catch (Exception e){
        }
    }

    // Accepts the uri only if its mime type is allowed and the content can actually be opened
    private Boolean checkIfUriCanBeUsedForVideo(@NonNull Uri uri){
        // Rejects the Uri first by mime type: a null type or one not built in onCreateView fails
        // without touching the content.
        String mimeType = ThirdPartyIntentsUtil.getMimeType(getContext(), uri);
        if (mimeType == null || !videosMimeTypes.contains(mimeType)) {
            return false;
        }
        try {
            // try-with-resources closes the descriptor on every path, including the early false
            // return.
            try (ParcelFileDescriptor descriptor = getContext().getContentResolver().openFileDescriptor(uri, "r")) {
                if (descriptor.getFileDescriptor() == null) {
                    return false;
                }
            }
            // Opening and at once closing a stream checks that the content can actually be read.
            // Any exception from either open, including a null result, makes the method return
            // false.
            getContext().getContentResolver().openInputStream(uri).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Passes the Uri itself, not a path, under EXTRA_INPUT_URI.
     */
    private void startTrimActivity(@NonNull Uri uri) {
        Intent intent = new Intent(getActivity(), TrimmerActivity.class);
        intent.putExtra(EXTRA_INPUT_URI, uri);
        startActivity(intent);
    }

    /**
     * Both overrides only call the superclass, so attach and detach behave exactly as in Fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
