/*
 * Hosts a screen where the user types or pastes a media page link and starts a download.
 * onCreateView binds the views and builds one DownloaderInterface callback that it hands to
 * DownloaderService. The download button picks a handler by substring of the entered text and
 * shows a shared progress dialog. The service, the Vimeo helper or the Facebook extractor then
 * reports back through that callback, which dismisses the dialog and either starts the file
 * download or shows an error. The fragment argument either pre-fills the link field or, when it
 * equals the LikeeActivity class name, switches the demo step texts.
 */
package com.selredex.videodownloader.allvideo.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.ashudevs.facebookurlextractor.FBExtractor;
import com.ashudevs.facebookurlextractor.FBFile;
import com.google.android.gms.ads.AdView;
import com.selredex.videodownloader.allvideo.ActivityClasses.BrowserActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.LikeeActivity;
import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.SharedPref;
import com.selredex.videodownloader.allvideo.interfaces.DownloaderInterface;
import com.selredex.videodownloader.allvideo.service.DownloaderService;
import com.selredex.videodownloader.allvideo.utils.MethodUtils;
import com.selredex.videodownloader.allvideo.utils.VimeoUtils;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloaderFragment extends Fragment {


    View rootView;
    
    private EditText inputTxtview;
    private Button btn_download;
    private Button pasteBtn;

    /**
     * Filled by DownloaderFragment_MembersInjector.injectSharedPreferences, not by this class.
     */
    @Inject
    SharedPreferences sharedPreferences;

    private ProgressDialog progressDialog;
    private StringRequest request;
    private RequestQueue queue;
    private JSONArray jsonArray;
    private JSONObject result;

    TextView instaHelp, tvDemoStep1, tvDemoStep2;
    LinearLayout smartBannerLayout;
    ImageView clearBtn;
    SharedPref sharedPref;
    DownloaderService downloadService;
    DownloaderInterface downloaderInterface;
    /**
     * Empty until onCreate copies the "link" argument; afterwards it holds either a URL to
     * pre-fill or the LikeeActivity class name used as a mode marker.
     */
    String link = "";

    /**
     * Keeps the link in the arguments bundle rather than in a field, so the framework restores it
     * when it recreates the fragment.
     */
    public static DownloaderFragment newInstance(String link) {
        Bundle args = new Bundle();
        args.putString("link", link);

        DownloaderFragment fragment = new DownloaderFragment();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, link stays the empty string, so the input field starts empty.
        if (getArguments() != null) {
            link = getArguments().getString("link");
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_downloader, container, false);


        // setup twitter

        TwitterAuthConfig config =
                new TwitterAuthConfig(getString(R.string.tw_key1) + getString(R.string.tw_key2),
                        getString(R.string.tw_sec_key1)+ getString(R.string.tw_sec_key2));
        // Registers the Twitter kit with Fabric using a key and a secret, each joined from two
        // string resources; this runs on every view creation.
        Fabric.with(getContext(), new Twitter(config));
        
        sharedPref = new SharedPref(getContext());
        clearBtn = rootView.findViewById(R.id.clear_btn);
        btn_download = rootView.findViewById(R.id.btn_download);
        pasteBtn = rootView.findViewById(R.id.paste_btn);
        inputTxtview = rootView.findViewById(R.id.txt_input);
        instaHelp = rootView.findViewById(R.id.insta_help);
        tvDemoStep1 = rootView.findViewById(R.id.tvDemoStep1);
        tvDemoStep2 = rootView.findViewById(R.id.tvDemoStep2);


        inputTxtview.clearFocus();
        
        // The LikeeActivity class name is a marker, not a URL, so it is kept out of the input
        // field; any other value, including an empty one, is shown as is.
        if (!link.equals(LikeeActivity.class.getName())) {
            inputTxtview.setText(link);
        }


        // Shows the help line up front for a pre-filled Instagram link; after that, the text
        // watcher below keeps its visibility in step with edits.
        if (link.toLowerCase().contains("instagram.com/")) {
            instaHelp.setVisibility(View.VISIBLE);
        }




        String instahelpText = getContext().getString(R.string.insta_help);
        SpannableString ss = new SpannableString(instahelpText);

        // the end of the help text opens the entered link in the in-app browser
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(getContext(), BrowserActivity.class);
                // Reads the field at click time, so the browser opens whatever link is entered
                // now, not the initial argument.
                intent.putExtra("url",inputTxtview.getText().toString());
                intent.putExtra("new_tab", false);
                intent.putExtra("private", false);
                startActivity(intent);
            }
        };
        // The clickable range runs from length-5 up to but not including length-1, which is the
        // four characters before the last one; for a 30-character text it covers indices 25 to 28.
        ss.setSpan(clickableSpan, instahelpText.length()-5, instahelpText.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        instaHelp.setText(ss);
        instaHelp.setMovementMethod(LinkMovementMethod.getInstance());
        instaHelp.setHighlightColor(Color.BLUE);

        smartBannerLayout = rootView.findViewById(R.id.smartBannerView);
        AdView smartBanner = new AdView(getContext());
        smartBanner.setAdSize(new MethodUtils(getActivity()).getAdSize());
        // Clearing the container first leaves a single banner even when the view is created again.
        smartBannerLayout.removeAllViews();
        smartBannerLayout.addView(smartBanner);
        new MethodUtils(getActivity()).bindAdView(smartBanner);



        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field fires the text watcher, which then hides this button.
                inputTxtview.setText("");
            }
        });

        inputTxtview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, including setText from the clear and paste buttons; the
                // clear button uses INVISIBLE and keeps its space in the layout, whereas the help
                // line uses GONE and frees it.
                if (inputTxtview.getText().toString().length() > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.INVISIBLE);
                }

                // Lowercases before matching, so "Instagram.com/" also shows the help; the
                // download button's checks do not lowercase.
                if (inputTxtview.getText().toString().toLowerCase().contains("instagram.com/")) {
                    instaHelp.setVisibility(View.VISIBLE);
                } else {
                    instaHelp.setVisibility(View.GONE);
                }
            }
        });

        pasteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If the clipboard is empty or its first item has no text, the call chain throws
                // before the field is touched, and the ignored exception leaves the current text
                // in place.
                try {
                    ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    String pastedText = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                    // Clearing and then appending replaces the field contents with the clipboard
                    // text and, like any edit, re-runs the text watcher.
                    inputTxtview.setText("");
                    inputTxtview.append(pastedText);


                } catch (Exception ex) {
                }

            }
        });


        // One dialog instance is reused for every request; because it cannot be cancelled, it
        // stays up until a success or failure path dismisses it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Fetching data...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);


        // A single callback shared by DownloaderService, the Vimeo helper and the Facebook
        // extractor; each method first dismisses the progress dialog, then either starts the
        // download through MethodUtils or shows the error as a toast.
        downloaderInterface = new DownloaderInterface() {
            @Override
            public void video(String url) {
                dismissProgressDialog();
                // File names use local time at one-second resolution with the pattern shown, so
                // two downloads of the same type started in the same second get the same title.
                String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
                String videoTitle = "Video - " + timeStamp + ".mp4";
                new MethodUtils(getActivity()).startDownload(url, videoTitle);
            }

            @Override
            public void image(String url) {
                dismissProgressDialog();
                String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
                String imageTitle = "Image - " + timeStamp + ".jpg";
                new MethodUtils(getActivity()).startDownload(url, imageTitle);
            }

            @Override
            public void gif(String url) {
                dismissProgressDialog();
                String timeStamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
                String imageTitle = "Gif - " + timeStamp + ".gif";
                new MethodUtils(getActivity()).startDownload(url, imageTitle);
            }

            @Override
            public void onFailed(String errMsg) {
                dismissProgressDialog();
                new MethodUtils(getActivity()).showCustomToast(errMsg, Toast.LENGTH_SHORT);
            }
        };
        
        // Created after downloaderInterface, so the service receives the finished callback.
        downloadService = new DownloaderService(getContext(), downloaderInterface);


        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches are tried in order with plain case-sensitive substring tests, so text
                // that contains both "twitter.com" and "instagram.com" takes the Twitter path;
                // each matching branch shows the progress dialog before it hands off the fetch.
                String url = inputTxtview.getText().toString();
                if (url.contains("twitter.com")) {
                    showProgressDialog();
                    downloadService.downloadTwitter(url);
                } else if(url.contains("instagram.com")) {
                    showProgressDialog();
                    downloadService.fetchInstagramData(url);
                } else if(url.contains("facebook.com/") ||
                       url.contains("fb.watch/")) {
                    showProgressDialog();
                    FbDownloader(url);
                } else if(url.contains("likee.video/")) {
                    showProgressDialog();
                    // shared text may carry a message before the actual link
                    int start = url.lastIndexOf("http");
                    String link  = start >= 0 ? url.substring(start) : url;
                    downloadService.likeeDownload(link);
                } else if(url.contains("vimeo.com")) {
                    showProgressDialog();
                    VimeoVideoDownload(url);
                } else if (url.contains("dailymotion.com") && url.contains("video")) {
                    showProgressDialog();
                    downloadService.downloadDailymotion(url);
                }
                else {
                    // Also reached for empty input; no progress dialog was shown on this path, so
                    // none needs dismissing.
                    Toast.makeText(getContext(), "Invalid link!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Runs after the views are bound and overrides the demo step texts for the Likee entry
        // point.
        if (link.equals(LikeeActivity.class.getName())) {
            setUpLikeeActivity();
        }

        return rootView;
    }

    private void setUpLikeeActivity() {
        tvDemoStep1.setText("Step 1: Open Likee App");
        tvDemoStep2.setText("Step 2: Share link with VidMaster");
    }

    /**
     * Success goes through downloaderInterface.video like the other sources, but failure dismisses
     * the dialog here and shows a fixed "Invalid link!" toast instead of the helper's message.
     */
    private void VimeoVideoDownload(String url) {
        new VimeoUtils(url){
            @Override
            protected void onGettingLink(String videoUrl) {
                downloaderInterface.video(videoUrl);
            }

            @Override
            protected void onError(String errMsg) {
                dismissProgressDialog();
                Toast.makeText(getContext(), "Invalid link!", Toast.LENGTH_SHORT).show();
            }
        }.DownloadVideo();
    }

    private void showProgressDialog() {
        // The isShowing checks in this method and the next mean that repeated taps or a second
        // callback neither show nor dismiss the dialog twice.
        if(progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputTxtview.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Any outcome other than a usable URL ends in fbException, which also closes the progress
     * dialog; this covers a failed extraction, a null URL and an exception in the success path.
     */
    private void FbDownloader(String input) {
        new FBExtractor(){
            @Override
            protected void onExtractionComplete(FBFile fbFile) {
                try {
                    // A null URL, or no file at all, gets the same browser fallback as a failed
                    // extraction.
                    if (fbFile.getUrl() != null)
                        downloaderInterface.video(fbFile.getUrl());
                    else
                        fbException(input);
                } catch (Exception e) {
                    fbException(input);
                }
            }

            @Override
            protected void onExtractionFail(String errMsg) {
                fbException(input);
            }
        }.Extractor(getContext(), input);
    }

    /**
     * Dismisses the progress dialog before offering the browser fallback; Open launches
     * BrowserActivity with the same extras as the Instagram help link, and Cancel only closes the
     * dialog.
     */
    private void fbException(String url) {
        dismissProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Something went wrong!")
                .setMessage("Please open link in browser to download it.")
                .setPositiveButton("Open", (dialog, which) -> {
                    Intent intent = new Intent(getContext(), BrowserActivity.class);
                    intent.putExtra("url",url);
                    intent.putExtra("new_tab", false);
                    intent.putExtra("private", false);
                    startActivity(intent);
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                })
                .show();
    }


}
