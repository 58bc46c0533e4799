/*
 * Runs an in-app multi-tab web browser that also watches its pages for media it can download. Each
 * Tab holds a WebView built by createWebView. That WebView's page start, finish and resource
 * events feed onPageLoadFinished, onLoadInstagramRes and the per-site helpers, which fill
 * downloadModel and light the download button. A later press of the button runs the same routing
 * with the click flag set, so it starts the download or shows a help dialog. The tabs list and
 * currentTabIndex are shared by every tab method and are saved to and restored from the places
 * database along with bookmarks and history.
 */
package com.selredex.videodownloader.allvideo.ActivityClasses;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.selredex.videodownloader.allvideo.AdBlocker;
import com.selredex.videodownloader.allvideo.BitmapLoadTask;
import com.selredex.videodownloader.allvideo.Bookmark;
import com.selredex.videodownloader.allvideo.PlacesDbHelper;
import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.SharedPref;
import com.selredex.videodownloader.allvideo.Tab;
import com.selredex.videodownloader.allvideo.UtilsInsta;
import com.selredex.videodownloader.allvideo.VideoContentSearch;
import com.selredex.videodownloader.allvideo.adapters.FragmentAdapter;
import com.selredex.videodownloader.allvideo.adapters.SearchAutocompleteAdapter;
import com.selredex.videodownloader.allvideo.adapters.WebViewViewPager;
import com.selredex.videodownloader.allvideo.interfaces.DownloaderInterface;
import com.selredex.videodownloader.allvideo.interfaces.InterfaceClass;
import com.selredex.videodownloader.allvideo.models.Download;
import com.selredex.videodownloader.allvideo.models.FbVideoModel;
import com.selredex.videodownloader.allvideo.service.DMDownloadService;
import com.selredex.videodownloader.allvideo.service.DownloaderService;
import com.selredex.videodownloader.allvideo.utils.DSUtils;
import com.selredex.videodownloader.allvideo.utils.ExceptionLogger;
import com.selredex.videodownloader.allvideo.utils.MethodUtils;
import com.selredex.videodownloader.allvideo.utils.VimeoUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class BrowserActivity extends BaseActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Shared by every instance of the activity and emptied in onCreate, so each browser session
     * starts with no collected entries.
     */
    public static List<FbVideoModel> fbUrlList = new ArrayList<>();
    private static final String TAG = BrowserActivity.class.getSimpleName();
    private static final String POPUP_CONSTANT = "mPopup";
    private static final String POPUP_FORCE_SHOW_ICON = "setForceShowIcon";

    ImageView addNewTab;
    private SQLiteDatabase placesDb;
    private SharedPref sharedPref;

    /**
     * Search template for loadUrl; when typed text is not taken as a URL, the %s marker is
     * replaced with the encoded query.
     */
    static final String searchUrl = "https://www.google.com/search?q=%s";
    /**
     * Sent as the user agent while a tab is in desktop mode; otherwise a null user agent gives the
     * tab the WebView default.
     */
    static final String desktopUA =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/64.0.3282.167 Safari/537.36";

    private EditText searchEdit;
    private AutoCompleteTextView searchET;
    TextView clearAllTabs;
    ImageView bookmarkBtn;
    private ImageView menuDots, mImgIcStop, mImgIcRefresh;
    ImageView tabsBtn, backBtn, forwardBtn, downloadBtn, homeBtn;

    private AdBlocker adBlocker;
    private ArrayList<String> requestsLog;
    private boolean isLogRequests;

    @Inject
    SharedPreferences sharedPreferences;

    ProgressDialog progressDialog;
    DownloaderInterface downloaderInterface;
    DownloaderService downloadService;
    Download downloadModel;

    /**
     * Saved in onCreate so the process-wide HTTPS socket factory can be put back when an Instagram
     * inspection finishes.
     */
    private SSLSocketFactory defaultSSLSF;
    /**
     * Kept so onDestroy can unregister this same listener instance from the clipboard service.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;

    private boolean isFullscreen;
    private boolean useAdBlocker;
    private boolean isNightMode;
    /**
     * Request codes matched in onActivityResult to tell which launched screen has returned.
     */
    private final int LAUNCH_HISTORY_ACTIVITY = 11;
    private final int LAUNCH_BOOKMARK_ACTIVITY = 12;
    private final int LAUNCH_SETTINGS_ACTIVITY = 13;


    /**
     * Request code that sends the file chooser result back to the pending WebView upload callback.
     */
    static final int FORM_FILE_CHOOSER = 111;
    /**
     * True while the newest tab is private; newTab and onDestroy destroy and remove the current
     * tab while it is set, and addHistory records nothing.
     */
    private boolean secureBrowse = false;
    /**
     * Ordered tabs as shown in the switcher; currentTabIndex indexes into this list and must be in
     * range whenever getCurrentTab runs with a non-empty list.
     */
    private ArrayList<Tab> tabs = new ArrayList<>();
    private ArrayList<Bookmark> bookmarksList = new ArrayList<>();
    private int currentTabIndex;
    private TextView txtTabCount;
    private FrameLayout webviews;
    RelativeLayout browserView, tabsView;
    private RelativeLayout searchLayout;
    /**
     * Title of the last page written to history, so a repeated page finish with the same title
     * adds no second row.
     */
    private String preTitle = "";
    /**
     * Mirrors the address bar focus; while it is true the stop icon clears the text instead of
     * stopping the page.
     */
    private boolean isHasFocus = false;
    private TextView searchCount;
    private WebViewViewPager mPager;
    private FragmentAdapter fragmentAdapter;
    private final View[] fullScreenView = new View[1];
    WebChromeClient.CustomViewCallback mCustomViewCallback = null;
    private final WebChromeClient.CustomViewCallback[] fullScreenCallback = new WebChromeClient.CustomViewCallback[1];

    private ValueCallback<Uri[]> fileUploadCallback;
    View mCustomView;
    FrameLayout mContentView;
    FrameLayout mCustomViewContainer;
    private boolean downloadBtnClicked = false;
    /**
     * Only index 3, "Show tabs", is read, by setupTopTabsView, which also matches it in
     * maybeSetupTabCountTextView.
     */
    final String[] toolbarActions = {"Back", "Forward", "Download", "Show tabs"};

    /**
     * Runs the same site routing as a finished page load but with the click flag set, so the
     * helpers start a download or show help instead of only probing. Any failure, such as having
     * no open tab, is dropped without a message.
     */
    private void downloadBtnClicked() {
        try {
            onPageLoadFinished(getCurrentWebView(), getCurrentWebView().getUrl(), true);
        } catch (Exception ex) {
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns null only when there are no tabs; otherwise currentTabIndex must be a valid index or
     * get throws.
     */
    private Tab getCurrentTab() {
        if (tabs.size() <= 0)
            return null;
        return tabs.get(currentTabIndex);
    }

    /**
     * The null from getCurrentTab on an empty list throws here and is caught, so callers receive
     * null instead of an exception.
     */
    private WebView getCurrentWebView() {
        try {
            return getCurrentTab().webview;
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Builds one tab's WebView with JavaScript enabled, the activity exposed to page scripts as
     * FB, and clients for progress, file uploads, downloads, request filtering and media
     * detection. If any setup step throws, the method returns null, and newTab then adds no tab.
     */
    private WebView createWebView() {
        try {
            // The layout has one progress bar that every tab's clients drive, so loads in
            // background tabs move it as well.
            ProgressBar progressBar = findViewById(R.id.progressbar);
            WebView webview = new WebView(this);
            webview.setBackgroundColor(sharedPref.getNightMode() ? Color.BLACK : Color.WHITE);

            WebSettings settings = webview.getSettings();
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setJavaScriptEnabled(true);
            // Page scripts call getFBLink through this name; the Facebook scripts injected in
            // onPageFinished and onLoadResource rely on it.
            webview.addJavascriptInterface(BrowserActivity.this, "FB");

            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setAppCacheEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setLoadWithOverviewMode(true);

            webview.setWebChromeClient(new WebChromeClient() {
                // injectCSS runs on every progress step, so the night style is applied as soon as
                // the document head exists. At 100 the load is complete, so the bar hides and stop
                // swaps to refresh; any lower value shows the progress and the stop icon.
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    injectCSS(view);
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                        mImgIcStop.setVisibility(View.GONE);
                        mImgIcRefresh.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setProgress(newProgress);
                        mImgIcStop.setVisibility(View.VISIBLE);
                        mImgIcRefresh.setVisibility(View.GONE);
                    }
                }

                // Any still-pending callback is answered with null first, so the earlier request
                // ends before the new one is stored for onActivityResult. If no activity can pick
                // files, false tells the WebView that no chooser opened.
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                                 FileChooserParams fileChooserParams) {
                    if (fileUploadCallback != null) {
                        fileUploadCallback.onReceiveValue(null);
                    }
                    fileUploadCallback = filePathCallback;
                    try {
                        Intent intent = fileChooserParams.createIntent();
                        startActivityForResult(intent, FORM_FILE_CHOOSER);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(BrowserActivity.this, "Can't open file chooser", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    return true;
                }
            });


            webview.setDownloadListener(new DownloadListener() {
                // Downloads the page itself triggers go straight to the system DownloadManager.
                // The file name is guessed from the URL, Content-Disposition and MIME type, and
                // the file lands in the public Downloads folder with a notification when it
                // completes. Any failure, such as a URL the request cannot take, shows a generic
                // toast.
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                    try {
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        downloadManager.enqueue(request);
                        MethodUtils methodUtils = new MethodUtils(BrowserActivity.this);
                        methodUtils.showCustomToast("Downloading File...", Toast.LENGTH_LONG);
                    } catch (Exception ex) {
                        Toast.makeText(BrowserActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                }
            });


            webview.setWebViewClient(new WebViewClient() {
                // Zero-length body returned for blocked requests; because it holds no bytes,
                // reusing one stream for every blocked response always yields the same empty
                // content.
                final InputStream emptyInputStream = new ByteArrayInputStream(new byte[0]);
                // Last main-frame URL seen by this tab, passed to the ad blocker as the page
                // context for every subresource request that follows.
                String lastMainPage = "";

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The bookmark icon is lit when any saved bookmark URL contains the starting
                    // URL as a substring, so a saved URL with extra query text still marks the
                    // shorter loaded URL as bookmarked.
                    int bookmarkPosition = -1;
                    try {
                        //find if it is on bookmarks
                        for (int i = 0; i < bookmarksList.size(); i++) {
                            if (bookmarksList.get(i).getUrl().contains(url)) {
                                bookmarkPosition = i;
                                break;
                            }
                        }

                        if (bookmarkPosition != -1) {
                            bookmarkBtn.setImageResource(R.drawable.bookmarked);
                        } else {
                            bookmarkBtn.setImageResource(R.drawable.addbookmark);
                        }
                    } catch (Exception ex) {
                    }
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                    // Only the visible tab may overwrite the address bar; background tabs load
                    // without touching it.
                    if (view == getCurrentWebView()) {
                        searchET.setText(url);
                    }
                    injectCSS(view);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        // History gets a row only for the current tab, and only when its title is
                        // non-empty and differs from preTitle, so reloading a page with an
                        // unchanged title adds nothing.
                        if (view == getCurrentWebView() && view.getTitle() != null && view.getTitle().length() > 0 && !view.getTitle().equals(preTitle)) {
                            getCurrentTab().title = view.getTitle();
                            addHistory();
                            preTitle = view.getTitle();
                        }
                        setUpToolbarBtn();

                        if (currentTabIndex < tabs.size() && currentTabIndex >= 0) {
                            // Refreshes the switcher card for the current tab so it shows the new
                            // title.
                            fragmentAdapter.updateCurrentItemAdapter(tabs.get(currentTabIndex), currentTabIndex);
                        }
                    } catch (Exception ex) {
                    }

                    try {
                        // On Facebook pages the script finds inline video elements and deletes
                        // their marker so each is handled once. It then adds a click handler that
                        // passes the stored video source to getFBLink.
                        if (url.contains("facebook.com")) {
                            if (url.contains("settings/videos")) {
                                Toast.makeText(BrowserActivity.this, "Please enable 'Never Autoplay Videos' for better results.", Toast.LENGTH_LONG).show();
                            }
                            view.loadUrl("javascript:(function() { var el = document.querySelectorAll('div[data-sigil]');" +
                                    "for(var i=0;i<el.length; i++){var sigil = el[i].dataset.sigil;" +
                                    "if(sigil.indexOf('inlineVideo') > -1){delete el[i].dataset.sigil;var jsonData = JSON.parse(el[i].dataset.store);" +
                                    "el[i].setAttribute('onClick', 'FB.getFBLink(\"'+jsonData['src']+'\");');}}})()");
                        }

                        if (view == getCurrentWebView()) {
                            searchET.setText(view.getUrl());
                        }
                        try {
                            // The click flag is false here, so a normal load only probes for
                            // media. Errors are printed and the rest of the method still runs.
                            onPageLoadFinished(view, url, false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        injectCSS(view);
                    } catch (Exception ex) {
                    }
                }

                // With ad blocking on, each request is checked against the blocker, with the last
                // main-frame URL as context. A match gets an empty text response, and any
                // exception falls back to normal loading. When adBlocker is null, every request
                // loads unfiltered.
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    if (adBlocker != null) {
                        try {
                            if (request.isForMainFrame()) {
                                lastMainPage = request.getUrl().toString();
                            }

                            if (adBlocker.shouldBlock(request.getUrl(), lastMainPage)) {
                                return new WebResourceResponse("text/plain", "UTF-8", emptyInputStream);
                            }
                        } catch (Exception ex) {
                        }
                    }

                    return super.shouldInterceptRequest(view, request);
                }

                // Runs for every subresource. On an Instagram page each resource URL is inspected
                // for video. Otherwise, Dailymotion video resources start a lookup and Facebook
                // resources re-run the marking script, since new video elements can appear after
                // the page has loaded.
                @Override
                public void onLoadResource(WebView view, String url) {
                    try {
                        String pageResourceUrl = view.getUrl();
                        if (pageResourceUrl != null && pageResourceUrl.contains("instagram.com")) {
                            String title = view.getTitle();
                            onLoadInstagramRes(pageResourceUrl, title, url);
                        } else {

                            if (url != null && url.contains("dailymotion.com") && url.contains("video")) {
                                DMVideoDownload(webview.getUrl(), false);
                            }
                            if (url.contains("facebook.com")) {
                                //for fetching videos from Facebook, add onclick attribute to each video.
                                // We will get video url when clicked that video.
                                view.loadUrl("javascript:(function prepareVideo() { " +
                                        "var el = document.querySelectorAll('div[data-sigil]');" +
                                        "for(var i=0;i<el.length; i++){" +
                                        "var sigil = el[i].dataset.sigil;" +
                                        "if(sigil.indexOf('inlineVideo') > -1){" +
                                        "delete el[i].dataset.sigil;" +
                                        "console.log(i);" +
                                        "var jsonData = JSON.parse(el[i].dataset.store);" +
                                        "el[i].setAttribute('onClick', 'FB.getFBLink(\"'+jsonData['src']+'\",\"'+jsonData['videoID']+'\");');" +
                                        "}}})()");
                                // Sets prepareVideo as the window load handler, so videos already
                                // present at load time are marked too.
                                view.loadUrl("javascript:( window.onload=prepareVideo;)()");
                            }
                        }


                        if (isLogRequests) {
                            requestsLog.add(url);
                        }
                    } catch (Exception ex) {
                    }

                }
            });

            // Images open the menu with their source and links with their href. For unknown, email
            // and image-link hits, the focused node's href and src are queried instead. Any other
            // type returns false, so the WebView handles the press itself.
            webview.setOnLongClickListener(v -> {
                WebView webView = (WebView) v;
                WebView.HitTestResult result = webView.getHitTestResult();

                int type = result.getType();

                if (type == WebView.HitTestResult.IMAGE_TYPE) {
                    String image = result.getExtra();
                    showLongPressMenu(null, image);
                    return true;
                }

                if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    String url = result.getExtra();
                    showLongPressMenu(url, null);
                    return true;
                }

                if (type != WebView.HitTestResult.UNKNOWN_TYPE
                        && type != WebView.HitTestResult.EMAIL_TYPE
                        && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    return false;
                }

                // Try to use the href and image source of the focused node
                Handler handler = new Handler();
                Message message = handler.obtainMessage();
                // requestFocusNodeHref fills the message data under "url" and "src"; empty strings
                // become null so showLongPressMenu sees a real absence.
                webView.requestFocusNodeHref(message);
                String url = message.getData().getString("url");
                if ("".equals(url)) {
                    url = null;
                }
                String imgSrc = message.getData().getString("src");
                if ("".equals(imgSrc)) {
                    imgSrc = null;
                }

                // Both values empty means there is nothing to offer, so the press is left to the
                // WebView; this also keeps showLongPressMenu from throwing on two nulls.
                if (url == null && imgSrc == null) {
                    return false;
                }

                showLongPressMenu(url, imgSrc);
                return true;
            });

            // With no matches this shows "Not found"; otherwise the ordinal is shown one-based, so
            // ordinal 2 of 7 matches reads "3 / 7".
            webview.setFindListener((activeMatchOrdinal, numberOfMatches, isDoneCounting) -> {
                searchCount.setText(numberOfMatches == 0 ? "Not found" :
                        String.format("%d / %d", activeMatchOrdinal + 1, numberOfMatches));
            });

            return webview;
        } catch (Exception ex) {
        }
        return null;
    }


    /**
     * Starts a VideoContentSearch for one resource URL on an Instagram page. When it reports a
     * video, a Download with a timestamped .mp4 name is stored in downloadModel and the button
     * lights, so the next button press downloads it through onPageLoadFinished.
     */
    private void onLoadInstagramRes(String pageResourceUrl, String title, String url) {
        new VideoContentSearch(BrowserActivity.this, url, pageResourceUrl, title) {
            @Override
            public void onStartInspectingURL() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                UtilsInsta.disableSSLCertificateChecking();
            }

            @Override
            public void onFinishedInspectingURL(boolean finished) {
                //restore default SSL settings
                HttpsURLConnection.setDefaultSSLSocketFactory(defaultSSLSF);
                if (finished) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }

            @Override
            public void onVideoFound(String size, String type, String link, String name, String page, boolean chunked, String website) {
                // The name uses local time to the second, giving "Video -
                // yyyy-MM-dd-HH-mm-ss.mp4".
                String filename = "Video - " + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".mp4";
                downloadModel = new Download(link, filename);
                enableBtnToDownload();
            }
        }.start();
    }

    /**
     * Sets the back and forward icons from the current tab's history; with no tab nothing changes.
     */
    private void setUpToolbarBtn() {
        if (getCurrentWebView() == null) {
            return;
        }

        if (getCurrentWebView().canGoBack()) {
            backBtn.setImageResource(R.drawable.ic_back);
        } else {
            backBtn.setImageResource(R.drawable.ic_back_false);
        }

        if (getCurrentWebView().canGoForward()) {
            forwardBtn.setImageResource(R.drawable.ic_forward_true);
        } else {
            forwardBtn.setImageResource(R.drawable.ic_forward_false);
        }
    }

    /**
     * URL last probed by DMVideoDownload or VimeoVideoDownload. A repeat probe of the same URL
     * without a click is skipped until disableBtnToDownload clears this value.
     */
    private String mLastLoadedUrl = "";

    /**
     * Routes by the site name the URL contains, checked in order: Dailymotion, Vimeo, Twitter,
     * Instagram, Facebook, YouTube, then everything else. The Twitter and Instagram branches match
     * only on a click. A plain load of those pages therefore falls to the last branch, which greys
     * the button and clears downloadModel without a toast. With a click and a stored downloadModel
     * the download starts; without one a site-specific help dialog appears.
     */
    private void onPageLoadFinished(WebView view, String url, boolean downloadBtnClicked) {
        this.downloadBtnClicked = downloadBtnClicked;

        // An empty URL on a click shows the general help dialog and stops here.
        if (url == null || TextUtils.isEmpty(url)) {
            if (downloadBtnClicked) {
                new DSUtils(this).dialogGeneralHelp();
                return;
            }
        }

        if (url.contains("dailymotion.com")) {
            //for dailymotion
            DMVideoDownload(url, downloadBtnClicked);
        } else if (url.contains("vimeo.com")) {
            //for vimeo
            VimeoVideoDownload(view, url, downloadBtnClicked);
        } else if (url.contains("twitter.com") && downloadBtnClicked) {
            //for twitter
            if (downloadModel != null) {
                new MethodUtils(BrowserActivity.this).startDownload(downloadModel.getLink(), downloadModel.getFilename());
                disableBtnToDownload();
            } else {
                if (downloadBtnClicked) {
                    new DSUtils(BrowserActivity.this).dialogTwitterlHelp();
                }
                disableBtnToDownload();
            }
        } else if (url.contains("instagram.com") && downloadBtnClicked) {
            //for instagram
            if (downloadModel != null) {
                new MethodUtils(BrowserActivity.this).startDownload(downloadModel.getLink(), downloadModel.getFilename());
                disableBtnToDownload();
            } else {
                if (downloadBtnClicked) {
                    new DSUtils(BrowserActivity.this).dialogInstaHelp();
                }
                disableBtnToDownload();
            }
        } else if (url.contains("facebook.com")) {
            //for facebook
            if (!downloadBtnClicked)
                return;
            // A passive Facebook load has already returned above, so a link found by the page
            // script survives until the user presses the button. Only a non-empty link opens the
            // dialog.
            if (downloadModel != null) {
                if (downloadModel.getLink() != null && !downloadModel.getLink().equals("")) {
                    showDownloadDialog(downloadModel.getLink());
                }
            } else {
                if (downloadBtnClicked) {
                    new DSUtils(BrowserActivity.this).dialogFbHelp(new DSUtils.ClickCallback() {
                        @Override
                        public void onLinkClick() {
                            try {
                                // The help dialog's link opens the Facebook video settings page in
                                // the current tab.
                                getCurrentWebView().loadUrl("https://m.facebook.com/settings/videos");
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
                disableBtnToDownload();
            }
        } else if (url.contains("youtube.com")) {
            if (downloadBtnClicked) {
                new DSUtils(BrowserActivity.this).dialogYoutubeHelp();
            }
            disableBtnToDownload();
        } else {
            if (downloadBtnClicked) {
                Toast.makeText(BrowserActivity.this,
                        "This website is not supported!",
                        Toast.LENGTH_SHORT).show();
            }
            disableBtnToDownload();
        }
    }

    /**
     * Dailymotion lookup. It is skipped when the same URL was already probed and there was no
     * click; otherwise the URL is recorded and, if it contains "video", DMDownloadService runs. On
     * success the button lights, and on a click the file downloads at once under a timestamped
     * name and the button greys again. A non-video URL shows help on a click and otherwise greys
     * the button.
     */
    private void DMVideoDownload(String url, boolean isDownloadClicked) {
        String prevUrl = mLastLoadedUrl;

        if (prevUrl != null && prevUrl.equalsIgnoreCase(url) && !isDownloadClicked) {
            return;
        }

        mLastLoadedUrl = url;
        if (url != null && url.contains("video")) {
            DMDownloadService dmService = new DMDownloadService(this, url, !isDownloadClicked, new DMDownloadService.CompleteListener() {
                @Override
                public void onSuccess(String videoUrl, String filename) {
                    if (videoUrl != null && !videoUrl.isEmpty()) {
                        enableBtnToDownload();
                        if (isDownloadClicked) {
                            String name = "Video - " + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".mp4";
                            MethodUtils methodUtils = new MethodUtils(BrowserActivity.this);
                            methodUtils.startDownload(videoUrl, name);
                            disableBtnToDownload();
                        }
                    }
                }

                // A failed lookup changes nothing, so the button keeps its current state.
                @Override
                public void onFailure() {
                }
            });
            dmService.execute();
        } else {
            if (isDownloadClicked) {
                new DSUtils(this).dialogGeneralHelp();
            } else {
                disableBtnToDownload();
            }
        }
    }

    /**
     * Plays the bounce animation on the download button whenever media becomes available.
     */
    private void downloadBtnAnimation() {
        Animation downloadBtnAnim = AnimationUtils.loadAnimation(this, R.anim.bounces);
        downloadBtn.setAnimation(downloadBtnAnim);
        downloadBtn.startAnimation(downloadBtnAnim);
        downloadBtn.startAnimation(downloadBtnAnim);
    }

    /**
     * Only changes the icon and animates; the callers set downloadModel before calling this.
     */
    private void enableBtnToDownload() {
        try {
            downloadBtn.setImageResource(R.drawable.file_download);
            downloadBtnAnimation();
        } catch (Exception ex) {
        }
    }

    /**
     * Also forgets the stored Download and mLastLoadedUrl, so the next load of any URL, the same
     * one included, is probed again.
     */
    private void disableBtnToDownload() {
        try {
            downloadBtn.setImageResource(R.drawable.file_download_false);
            mLastLoadedUrl = "";
            downloadModel = null;
        } catch (Exception ex) {
        }
    }

    /**
     * Vimeo lookup, with the same skip rule as Dailymotion. On a click with a stored Download,
     * that Download starts at once. Otherwise VimeoUtils fetches a link and hands it to
     * downloaderInterface.video, which stores a timestamped Download and lights the button; on a
     * click that stored Download then starts. The bare watch page, or an empty id, shows help on a
     * click.
     */
    private void VimeoVideoDownload(WebView view, String url, boolean isDownloadClicked) {
        if (mLastLoadedUrl.equalsIgnoreCase(url) && !isDownloadClicked)
            return;
        mLastLoadedUrl = url;

        String vimeoId = view.getUrl().substring(18);
        if (vimeoId != null && !vimeoId.isEmpty() && !url.equalsIgnoreCase("https://vimeo.com/watch")) {
            if (isDownloadClicked && downloadModel != null) {
                new MethodUtils(BrowserActivity.this).startDownload(downloadModel.getLink(), downloadModel.getFilename());
                disableBtnForVimeo();
            } else {
                if (isDownloadClicked) {
                    Toast.makeText(BrowserActivity.this, "fetching...", Toast.LENGTH_SHORT).show();
                }
                // Greys the button and clears downloadModel before fetching, so only the newly
                // fetched link can be downloaded; unlike disableBtnToDownload, this keeps
                // mLastLoadedUrl.
                disableBtnForVimeo();
                new VimeoUtils(url) {
                    @Override
                    protected void onGettingLink(String downloadURL) {
                        try {
                            // video() fills downloadModel, and the click branch just below reads
                            // it.
                            downloaderInterface.video(downloadURL);
                            if (isDownloadClicked) {
                                MethodUtils methodUtils = new MethodUtils(BrowserActivity.this);
                                methodUtils.startDownload(downloadModel.getLink(), downloadModel.getFilename());
                                disableBtnToDownload();
                            }
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    protected void onError(String reason) {
                        try {
                            // Fetch errors are shown only when the user pressed the button;
                            // passive probes fail silently.
                            if (isDownloadClicked)
                                Toast.makeText(BrowserActivity.this, reason, Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                        }
                    }
                }.DownloadVideo();
            }
        } else {
            if (isDownloadClicked) {
                new DSUtils(this).dialogGeneralHelp();
            } else {
                disableBtnToDownload();
            }
        }
    }

    /**
     * Works like disableBtnToDownload but keeps mLastLoadedUrl, so repeated passive loads of the
     * same Vimeo URL stay skipped.
     */
    private void disableBtnForVimeo() {
        downloadBtn.setImageResource(R.drawable.file_download_false);
        downloadModel = null;
    }

    /**
     * Called from page JavaScript, which the WebView runs on a background thread, so the button
     * and dialog work is posted to the UI thread. Only non-empty strings that contain "http" are
     * accepted.
     */
    @JavascriptInterface
    public void getFBLink(final String urlString, String id) {
        if (urlString != null && !urlString.equals("") && urlString.contains("http")) {
            Bundle vidData = new Bundle();
            vidData.putString("vid_data", urlString);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    enableBtnToDownload();
                    showDownloadDialog(urlString);
                }
            });
        }
    }


    /**
     * Stores the link as downloadModel and shows a dialog with a preview that BitmapLoadTask loads
     * into the image view. The dialog offers streaming in VideoPlayerActivity or downloading under
     * a timestamped name. Any exception aborts the dialog silently.
     */
    private void showDownloadDialog(final String downloadLink) {
        try {
            final String filename = "Video - " + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".mp4";
            downloadModel = new Download(downloadLink, filename);

            AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
            View dialog_view = getLayoutInflater().inflate(R.layout.fb_download_layout2, null);
            builder.setView(dialog_view);
            final AlertDialog main_dialog = builder.create();
            final ImageView videoLink = (ImageView) dialog_view.findViewById(R.id.imageView);
            final Button stream = (Button) dialog_view.findViewById(R.id.streamButton);
            final Button download = (Button) dialog_view.findViewById(R.id.downloadButton);
            final TextView close = (TextView) dialog_view.findViewById(R.id.closeDialog);
            BitmapLoadTask bitmapLoadTask = new BitmapLoadTask(downloadLink, videoLink);
            bitmapLoadTask.execute();

            // Outside taps and the back key do not close the dialog; only its stream, download and
            // close buttons dismiss it.
            main_dialog.setCancelable(false);
            main_dialog.setCanceledOnTouchOutside(false);
            main_dialog.show();


            stream.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent videoPlayer = new Intent(BrowserActivity.this, VideoPlayerActivity.class);
                    videoPlayer.putExtra("url", downloadLink);
                    startActivity(videoPlayer);
                    main_dialog.dismiss();
                }
            });


            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MethodUtils methodUtils = new MethodUtils(BrowserActivity.this);
                    methodUtils.startDownload(downloadLink, filename);
                    main_dialog.dismiss();
                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    main_dialog.dismiss();
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Handles the file chooser result and the three screens launched from the menu. Any exception,
     * such as a missing "result_url" extra, is swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == FORM_FILE_CHOOSER) {
                if (this.fileUploadCallback != null) {
                    try {
                        // parseResult turns the chooser result into the Uri array, which is null
                        // when cancelled. The callback is cleared afterwards so the WebView is
                        // answered only once.
                        fileUploadCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    } catch (Exception ex) {
                    }
                    fileUploadCallback = null;
                }
            }


            // The history and bookmark screens return the chosen URL under "result_url"; an empty
            // one is ignored.
            if (requestCode == LAUNCH_HISTORY_ACTIVITY && resultCode == RESULT_OK) {
                String url = data.getStringExtra("result_url");
                if (!url.equals("") && getCurrentWebView() != null) {
                    loadUrl(url, getCurrentWebView());
                }
            }

            if (requestCode == LAUNCH_BOOKMARK_ACTIVITY && resultCode == RESULT_OK) {
                String url = data.getStringExtra("result_url");
                if (!url.equals("") && getCurrentWebView() != null) {
                    loadUrl(url, getCurrentWebView());
                }
            }

            // The settings result is handled without checking the result code. The ad blocker and
            // night mode are rebuilt only when the stored preference differs from the value cached
            // when it was last applied.
            if (requestCode == LAUNCH_SETTINGS_ACTIVITY) {
                if (useAdBlocker != sharedPref.getAddBlocker()) {
                    initAdblocker();
                }
                if (isNightMode != sharedPref.getNightMode()) {
                    onNightModeChange();
                }

                // When the flag is set, it is cleared before the stored desktop setting is
                // reapplied to the current tab, so it acts once per change.
                if (MainActivity.isDesktopUATemp) {
                    MainActivity.isDesktopUATemp = false;
                    LoadDesktopUA();
                }
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Menu for a long-pressed link or image. With both present, the link is used for the title and
     * every action. An image alone gets an "Image: " title prefix, and two nulls throw. Open in
     * new tab switches to the new tab; Copy URL puts the text on the clipboard; Show full URL
     * displays it in a dialog.
     */
    private void showLongPressMenu(String link, String extra) {
        final String[] items = {"Open in new tab", "Copy URL", "Show full URL"};
        String title;
        String full;
        if (extra == null) {
            if (link == null) {
                throw new IllegalArgumentException("Bad null arguments in showLongPressMenu");
            } else {
                title = link;
                full = link;
            }
        } else if (link == null) {
            title = "Image: " + extra;
            full = extra;
        } else {
            title = link;
            full = link;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setItems(items, (dialog, which) -> {
            switch (which) {

                case 0:
                    newTab(full, true, false);
                    break;

                case 1:
                    try {
                        ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                        ClipData clipData = ClipData.newPlainText("URL", full);
                        clip.setPrimaryClip(clipData);
                    } catch (Exception ex) {
                    }
                    break;

                case 2:
                    AlertDialog.Builder b = new AlertDialog.Builder(BrowserActivity.this);
                    b.setTitle("Full URL").setMessage(full).setPositiveButton("OK", (dialog1, which1) -> {
                    });
                    b.show();
                    break;
            }
        }).show();
    }

    /**
     * Builds multi-line text with the certificate's subject, issuer and validity dates for
     * pageInfo. Each line appears only when its field exists, so no fields gives an empty string
     * and no certificate gives null. %tF %tT %tz print an ISO date, a 24-hour time and a numeric
     * zone offset.
     */
    private static String certificateToStr(SslCertificate cert) {
        if (cert == null)
            return null;

        String res = "";
        SslCertificate.DName issuedTo = cert.getIssuedTo();
        if (issuedTo != null)
            res += "Issued to: " + issuedTo.getDName() + "\n";

        SslCertificate.DName issuedBy = cert.getIssuedBy();
        if (issuedBy != null)
            res += "Issued by: " + issuedBy.getDName() + "\n";

        Date validNotBefore = cert.getValidNotBeforeDate();
        if (validNotBefore != null)
            res += String.format("Issued on: %tF %tT %tz\n", validNotBefore, validNotBefore, validNotBefore);

        Date validNotAfter = cert.getValidNotAfterDate();
        if (validNotAfter != null)
            res += String.format("Expires on: %tF %tT %tz\n", validNotAfter, validNotAfter, validNotAfter);

        return res;
    }

    /**
     * Creates a tab and appends it to the end of tabs. If the current tab is private, it is first
     * destroyed and removed and currentTabIndex is clamped, so a private tab never outlives the
     * next new tab. The new view starts hidden and is shown only when switchTab is true.
     */
    private void newTab(String url, boolean switchTab, boolean secure) {
        // If current tab is secure, close it before creating new tab.
        try {
            if (secure) {
                Toast.makeText(BrowserActivity.this, "switched to private mode.", Toast.LENGTH_SHORT).show();
            }
            if (secureBrowse && getCurrentWebView() != null) {
                ((FrameLayout) findViewById(R.id.webviews)).removeView(getCurrentWebView());
                getCurrentWebView().destroy();
                tabs.remove(currentTabIndex);
                if (currentTabIndex >= tabs.size()) {
                    currentTabIndex = tabs.size() - 1;
                }
            }
        } catch (Exception ex) {
        }

        // Removing the only tab leaves the clamped index at -1; resetting it to 0 makes it valid
        // once the new tab is appended.
        if (currentTabIndex < 0) {
            currentTabIndex = 0;
        }

        // Set before the WebView is built, because addHistory reads it on every page finish of the
        // new tab.
        secureBrowse = secure;
        final WebView webview = createWebView();
        // createWebView returns null when setup fails; no tab is added and the index stays as it
        // was.
        if (webview == null) return;

        // apply the default desktop UA setting on creation
        boolean defaultUA = sharedPref.getDesktopUA();
        webview.getSettings().setUserAgentString(defaultUA ? desktopUA : null);
        webview.getSettings().setUseWideViewPort(defaultUA);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        webview.setLayoutParams(params);

        // Hidden until switchToTab shows it, so tabs restored from the database stay behind the
        // current one.
        webview.setVisibility(View.GONE);

        // private tab keeps no cache, form data or history
        if (secureBrowse) {
            webview.getSettings().setSaveFormData(false);
            webview.getSettings().setSavePassword(false);
            webview.clearCache(true);
            webview.clearFormData();
            webview.clearHistory();
            webview.getSettings().setAppCacheEnabled(false);
            webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        }

        Tab t = new Tab(webview);
        t.isDesktopUA = defaultUA;
        tabs.add(t);
        // The view must be in the container before it can be shown; the count text and switcher
        // are refreshed after the list grows.
        webviews.addView(webview);
        setTabCountText(tabs.size());
        loadUrl(url, webview);
        updateViewPager();
        // The new tab was appended, so its index is size minus one.
        if (switchTab) switchToTab(tabs.size() - 1);
    }

    /**
     * Flips desktop mode on the current tab and stores it as the default for new tabs too. The
     * wide viewport follows the same flag, so desktop pages lay out at full width. The reload
     * makes the server see the new user agent.
     */
    private void toggleDesktopUA() {
        Tab tab = getCurrentTab();
        tab.isDesktopUA = !tab.isDesktopUA;

        sharedPref.setDesktopUA(tab.isDesktopUA);

        getCurrentWebView().getSettings().setUserAgentString(tab.isDesktopUA ? desktopUA : null);
        getCurrentWebView().getSettings().setUseWideViewPort(tab.isDesktopUA);
        getCurrentWebView().reload();
    }

    /**
     * Applies the stored default instead of flipping it; runs after the settings screen returns
     * with a desktop change.
     */
    private void LoadDesktopUA() {
        Tab tab = getCurrentTab();
        tab.isDesktopUA = sharedPref.getDesktopUA();
        getCurrentWebView().getSettings().setUserAgentString(tab.isDesktopUA ? desktopUA : null);
        getCurrentWebView().getSettings().setUseWideViewPort(tab.isDesktopUA);
        getCurrentWebView().reload();
    }

    /**
     * Hides the old view, moves the index and shows the new view. The guard tests the old index,
     * so an index left out of range skips the switch entirely, and errors in either step are
     * swallowed.
     */
    private void switchToTab(int index) {
        if (currentTabIndex < tabs.size() && tabs.size() > 0) {
            try {
                getCurrentWebView().setVisibility(View.GONE);
            } catch (Exception ex) {
            }

            try {
                currentTabIndex = index;
                getCurrentWebView().setVisibility(View.VISIBLE);
                searchET.setText(getCurrentWebView().getUrl());
                getCurrentWebView().requestFocus();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Reads the full-screen preference and changes the system UI flags only when the window's
     * state differs. onCreate registers this method as the visibility listener, and setting flags
     * fires that listener again; the comparison stops the repeat. Example: preference on and flags
     * currently 0, so the masked value misses the full mask and the immersive flags are set. The
     * next callback finds them all set and does nothing.
     */
    private void updateFullScreen() {
        isFullscreen = sharedPref.getFullScreen();
        try {

            isFullscreen = sharedPref.getFullScreen();

            int type = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            int flag = isFullscreen ? type : View.SYSTEM_UI_FLAG_VISIBLE;

            int current = getWindow().getDecorView().getSystemUiVisibility();

            boolean isCurrentFullscreen = (current & type) == type;

            if (isCurrentFullscreen != isFullscreen) {
                getWindow().getDecorView().setSystemUiVisibility(flag);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Colors the status bar on API 21 and up, and the action bar on every version, from the same
     * color resource.
     */
    public void changeColor(int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), color));
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(color)));
    }


    /**
     * Order matters here. The places database opens before getDBTabs reads it, and the layout is
     * set before views are looked up. Listeners and downloaderInterface exist before tabs load
     * pages, and initWebViewPager runs last so its adapter wraps the restored tabs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultSSLSF = HttpsURLConnection.getDefaultSSLSocketFactory();
        fbUrlList.clear();
        // Every uncaught exception is logged first and then passed on to the handler that was in
        // place before.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            // Captured when the handler object is built, which happens before it replaces the
            // default, so this holds the earlier handler.
            private Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                ExceptionLogger.logException(e);

                defaultUEH.uncaughtException(thread, e);
            }
        });

        MethodUtils methodUtils = new MethodUtils(this);
        methodUtils.checkInternetConnection();

        try {
            //bring the database for bookmarks and history
            placesDb = new PlacesDbHelper(this).getWritableDatabase();
            changeColor(R.color.colorPrimaryDark);
        } catch (Exception e) {
            Log.e(TAG, "Can't open database", e);
        }

        // Reset so a stale value does not trigger LoadDesktopUA on the first return from settings.
        MainActivity.isDesktopUATemp = false;
        sharedPref = new SharedPref(this);

        setContentView(R.layout.activity_browser);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int flags) {
                updateFullScreen();
            }
        });

        showInterstitial();

        mCustomViewContainer = findViewById(R.id.fullView);
        mContentView = findViewById(R.id.mContentView);
        browserView = findViewById(R.id.browserView);
        tabsView = findViewById(R.id.tabs_layout);
        clearAllTabs = findViewById(R.id.clearAllTabs);

        addNewTab = findViewById(R.id.addNewTab);

        bookmarkBtn = findViewById(R.id.makeBookmark);
        mPager = findViewById(R.id.viewpager);

        // Tapping the icon edits an existing bookmark whose URL contains the page URL, or offers
        // to add one when none matches.
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentWebView() != null) {
                    int bookmarkPosition = -1;
                    //find if it is on bookmarks
                    for (int i = 0; i < bookmarksList.size(); i++) {
                        if (bookmarksList.get(i).getUrl().contains(getCurrentWebView().getUrl())) {
                            bookmarkPosition = i;
                            break;
                        }
                    }

                    if (bookmarkPosition != -1) {
                        shwoBookmarkDialog(bookmarksList.get(bookmarkPosition), bookmarkPosition);
                    } else {
                        addBookmark();
                    }
                }
            }
        });

        webviews = findViewById(R.id.webviews);
        currentTabIndex = 0;

        searchET = findViewById(R.id.et);

        searchLayout = findViewById(R.id.search_layout);
        mImgIcStop = findViewById(R.id.imgIcCancelBrowser);
        mImgIcRefresh = findViewById(R.id.imgIcRefreshBrowser);
        menuDots = findViewById(R.id.menu_dots);

        addNewTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabsView.setVisibility(View.INVISIBLE);
                browserView.setVisibility(View.VISIBLE);
                newTab(sharedPref.getDefaultWeb(), true, false);
            }
        });

        clearAllTabs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearAllTabs();
            }
        });

        menuDots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });

        mImgIcStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the address bar has focus, the stop icon acts as a clear button; otherwise
                // it stops loading the current page.
                if (isHasFocus) {
                    searchET.setText("");
                } else {
                    getCurrentWebView().stopLoading();
                }
            }
        });

        mImgIcRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentWebView().reload();
            }
        });

        searchET.setSelected(false);
        // Prefills the address bar with the URL from a VIEW, SEND or WEB_SEARCH intent, or with an
        // empty string.
        searchET.setText(getUrlFromIntent(getIntent()));
        // The adapter's callback puts the chosen suggestion in the field and moves the cursor to
        // its end.
        searchET.setAdapter(new SearchAutocompleteAdapter(this, text -> {
            searchET.setText(text);
            searchET.setSelection(text.length());
        }));
        searchET.setOnItemClickListener((parent, view, position, id) -> {
            // first important to requests focus
            getCurrentWebView().requestFocus();
            String et = searchET.getText().toString();
            // An empty bar reloads the current page; any other text goes through loadUrl.
            if (et.equalsIgnoreCase("")) {
                getCurrentWebView().reload();
            } else {
                loadUrl(et, getCurrentWebView());
            }
        });

        searchET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isHasFocus = hasFocus;
                if (isHasFocus) {
                    mImgIcStop.setVisibility(View.VISIBLE);
                    mImgIcRefresh.setVisibility(View.GONE);
                } else {
                    mImgIcStop.setVisibility(View.GONE);
                    mImgIcRefresh.setVisibility(View.VISIBLE);
                    // On losing focus, an emptied bar is refilled with the current page URL.
                    if (searchET.getText().toString().equals("")) {
                        searchET.setText(getCurrentWebView().getUrl());
                    }
                }
            }
        });

        setupToolbar();

        ViewGroup topTabsView = findViewById(R.id.tabs);
        setupTopTabsView(topTabsView);

        searchET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View warn, int keyCode, KeyEvent event) {
                // Enter on key-down behaves like picking a suggestion; returning true consumes the
                // key so it goes no further.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String et = searchET.getText().toString();
                    if (et.equalsIgnoreCase("")) {
                        getCurrentWebView().reload();
                    } else {
                        loadUrl(searchET.getText().toString(), getCurrentWebView());
                        // first important to requests focus
                        getCurrentWebView().requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });

        searchEdit = findViewById(R.id.searchEdit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence query, int start, int before, int count) {
                // Each edit reruns the in-page search; the results arrive at the find listener set
                // in createWebView.
                getCurrentWebView().findAllAsync(query.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchCount = findViewById(R.id.searchCount);

        // Next searches forward and previous searches backward through the matches, and both hide
        // the keyboard first.
        findViewById(R.id.searchFindNext).setOnClickListener(v -> {
            try {
                hideKeyboard();
                getCurrentWebView().findNext(true);
            } catch (Exception ex) {
            }
        });

        findViewById(R.id.searchFindPrev).setOnClickListener(v -> {
            try {
                hideKeyboard();
                getCurrentWebView().findNext(false);
            } catch (Exception ex) {
            }
        });

        findViewById(R.id.searchClose).setOnClickListener(v -> {
            // Closing the find pane clears the highlights and the query before hiding it.
            getCurrentWebView().clearMatches();
            searchEdit.setText("");
            // first important to requests focus
            getCurrentWebView().requestFocus();

            findViewById(R.id.searchPane).setVisibility(View.GONE);
            hideKeyboard();
        });

        // One reusable dialog, shown while clipboard fetches run; every downloaderInterface
        // callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Fetching data...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);

        // Receives results from DownloaderService and the Vimeo fetch. Each media kind stores a
        // Download with a timestamped name and a matching extension (.mp4, .jpg or .gif) and
        // lights the button. A failure clears the stored Download, greys the button and shows a
        // toast.
        downloaderInterface = new DownloaderInterface() {

            @Override
            public void video(String url) {
                dismissProgressDialog();
                String filename = "Video - " + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".mp4";
                downloadModel = new Download(url, filename);
                enableBtnToDownload();
            }

            @Override
            public void image(String url) {
                dismissProgressDialog();
                String filename = "Image - " + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".jpg";
                downloadModel = new Download(url, filename);
                enableBtnToDownload();
            }

            @Override
            public void gif(String url) {
                dismissProgressDialog();
                String filename = "Gif - " + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".gif";
                downloadModel = new Download(url, filename);
                enableBtnToDownload();
            }

            @Override
            public void onFailed(String message) {
                dismissProgressDialog();
                downloadModel = null;
                disableBtnToDownload();
                Toast.makeText(BrowserActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
            }
        };

        downloadService = new DownloaderService(this, downloaderInterface);

        final ClipboardManager clipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Watches the clipboard. Copied text containing instagram.com or twitter.com starts a
        // fetch with the progress dialog shown. Any other text, or a clip without text that
        // throws, is ignored.
        clipBoard.addPrimaryClipChangedListener(clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            public void onPrimaryClipChanged() {
                try {
                    String data = clipBoard.getPrimaryClip().getItemAt(0).getText().toString();
                    String url = data;
                    if (url.contains("instagram.com")) {
                        showProgressDialog();
                        downloadService.fetchInstagramData(url);
                    } else if (url.contains("twitter.com")) {
                        showProgressDialog();
                        downloadService.downloadTwitter(url);
                    }
                } catch (Exception ex) {
                }
            }
        });

        // Runs before any tab is created, because every WebViewClient reads adBlocker on each
        // request.
        initAdblocker();

        //This is the part when existing tabs(web view instances) are loaded from the db
        getDBTabs();

        // Copies the URL found in the intent into the "url" extra when that extra is absent, so
        // the branches below read a single source.
        if (getIntent().getStringExtra("url") == null && !getUrlFromIntent(getIntent()).isEmpty())
            getIntent().putExtra("url", getUrlFromIntent(getIntent()));
        // With restored tabs, new_tab opens a private tab on the default page or a normal tab on
        // the URL; without new_tab the URL loads in the restored current tab. With no tabs a new
        // tab is made. A failure, such as a null URL reaching trim in loadUrl, falls back to a new
        // tab on the default page.
        try {
            if (getCurrentWebView() != null) {
                if (getIntent().getBooleanExtra("new_tab", false)) {
                    if (getIntent().getBooleanExtra("private", false)) {
                        newTab(sharedPref.getDefaultWeb(), true, true);
                    } else {
                        newTab(getIntent().getStringExtra("url"), true, false);
                    }
                } else {
                    loadUrl(getIntent().getStringExtra("url"), getCurrentWebView());
                }
            } else {
                newTab(getIntent().getStringExtra("url"), true, false);
            }
            // Restored tabs start hidden, so the selected one is shown here.
            getCurrentWebView().setVisibility(View.VISIBLE);
            getCurrentWebView().requestFocus();
        } catch (Exception ex) {
            newTab(sharedPref.getDefaultWeb(), true, false);
        }

        // Applied after the tabs exist, so the night-mode pass reaches every tab's WebView.
        updateFullScreen();
        onNightModeChange();

        initWebViewPager();
    }

    private void showInterstitial() {

        try {
            MethodUtils methodUtils = new MethodUtils(this);
            methodUtils.showInterstitialAd();
        } catch (Exception ex) {
        }
    }

    /**
     * Shows the dialog only if it is not already showing, so overlapping fetches share one dialog.
     */
    private void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    /**
     * Edits an existing bookmark by its row id. Update writes the title and URL in two statements
     * and mirrors both into the list entry. Delete removes the row and the list entry and resets
     * the icon.
     */
    private void shwoBookmarkDialog(final Bookmark bm, final int pos) {
        //bookmark already exists, update or delete
        AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
        // Get layout inflater to inflate our custom layout in dialog's view.
        View dialog_view = getLayoutInflater().inflate(R.layout.add_bookmark_layout, null);
        builder.setView(dialog_view);
        builder.setTitle("Update Bookmark?");

        final EditText editTextTitle = (EditText) dialog_view.findViewById(R.id.title);
        final EditText editTextUrl = (EditText) dialog_view.findViewById(R.id.url);

        editTextTitle.setText(bm.getTitle());
        editTextUrl.setText(bm.getUrl());

        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked update; update bookmark in database
                String bmtitle = editTextTitle.getText().toString();
                placesDb.execSQL("UPDATE bookmarks SET title=? WHERE id=?", new Object[]{bmtitle, bm.getRowid()});
                bm.setTitle(bmtitle);
                bookmarksList.get(pos).setTitle(editTextTitle.getText().toString());

                String bmurl = editTextUrl.getText().toString();
                placesDb.execSQL("UPDATE bookmarks SET url=? WHERE id=?", new Object[]{bmurl, bm.getRowid()});
                bm.setUrl(bmurl);
                bookmarksList.get(pos).setUrl(editTextUrl.getText().toString());
                Toast.makeText(BrowserActivity.this, "updated.", Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                placesDb.execSQL("DELETE FROM bookmarks WHERE id = ?", new Object[]{bm.getRowid()});
                Toast.makeText(BrowserActivity.this, "deleted.", Toast.LENGTH_SHORT).show();
                bookmarkBtn.setImageResource(R.drawable.addbookmark);
                bookmarksList.remove(bm);
                dialog.cancel();
            }
        });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Destroys every WebView and empties the list and the container. currentTabIndex returns to 0
     * with no tab, and getCurrentTab still returns null through its size check.
     */
    private void ClearAllTabs() {
        while (tabs.size() != 0) {
            tabs.get(0).webview.destroy();
            tabs.remove(0);
        }
        currentTabIndex = 0;
        ((FrameLayout) findViewById(R.id.webviews)).removeAllViews();
        updateViewPager();
    }

    /**
     * The switcher adapter works over the same tabs list. Closing a card calls closeTab; tapping a
     * card switches to that tab and returns to the browser view.
     */
    private void initWebViewPager() {
        fragmentAdapter = new FragmentAdapter(this, tabs, new InterfaceClass() {
            @Override
            public void onCloseTab(int index) {
                closeTab(index);
            }

            @Override
            public void onClickTab(int index) {
                browserView.setVisibility(View.VISIBLE);
                tabsView.setVisibility(View.INVISIBLE);
                switchToTab(index);
            }
        });

        tabsView.setVisibility(View.INVISIBLE);
        mPager.setAdapter(fragmentAdapter);
        mPager.setAnimationEnabled(true);
        mPager.setFadeEnabled(true);
        mPager.setFadeFactor(0.6f);

        // Opens the pager on the current tab's card.
        mPager.setCurrentItem(currentTabIndex);
    }

    /**
     * Called after the tab list changes. It does nothing until initWebViewPager has run, as when
     * tabs are restored during onCreate.
     */
    private void updateViewPager() {
        if (fragmentAdapter != null) {
            fragmentAdapter.updateAdapter(tabs);
            mPager.setAnimationEnabled(true);
            mPager.setFadeEnabled(true);
            mPager.setFadeFactor(0.6f);
        }
    }

    /**
     * Adds the "Show tabs" toolbar button to the given container. The button carries the tab count
     * text and toggles the switcher when tapped.
     */
    private void setupTopTabsView(ViewGroup tabsView) {
        String action = toolbarActions[3];
        View v = getLayoutInflater().inflate(R.layout.toolbar_button, tabsView, false);
        tabsView.addView(v);

        Runnable action_func = new Runnable() {
            public void run() {
                showOpenTabs();
            }
        };

        if (action != null) {
            maybeSetupTabCountTextView(v, action);

            ImageView iv = v.findViewById(R.id.btnShortClick);
            iv.setImageResource(R.drawable.tabs);
        }
        setToolbarButtonActions(v, action_func);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateFullScreen();
    }

    /**
     * A private tab is wiped and removed before writeTabs, so it is never saved. Then the tabs are
     * saved, the database closed and the clipboard listener removed.
     */
    @Override
    protected void onDestroy() {
        try {
            if (this.secureBrowse) {
                this.secureBrowse = false;
                if (getCurrentWebView() != null) {
                    getCurrentWebView().clearCache(true);
                    getCurrentWebView().clearFormData();
                    getCurrentWebView().clearHistory();
                    ((FrameLayout) findViewById(R.id.webviews)).removeView(getCurrentWebView());
                    getCurrentWebView().destroy();
                    tabs.remove(currentTabIndex);
                    if (currentTabIndex >= tabs.size()) {
                        currentTabIndex = tabs.size() - 1;
                    }
                }
            }
        } catch (Exception ex) {
        }

        // Must run while placesDb is still open, which is why it comes before close.
        writeTabs();
        if (placesDb != null) {
            placesDb.close();
        }
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
        super.onDestroy();
    }

    // Top Tabs View functions:
    private void setTabCountText(int n) {
        // If the tab count TextView is set, update it with the tab count (n)
        if (txtTabCount != null) {
            txtTabCount.setText(String.valueOf(n));
        }
    }

    /**
     * Only the "Show tabs" button carries the counter view; setTabCountText does nothing until it
     * is set.
     */
    private void maybeSetupTabCountTextView(View v, String action) {
        if ("Show tabs".equals(action)) {
            txtTabCount = v.findViewById(R.id.txtText);
        }
    }

    private void setupToolbar() {
        // Add back and forward buttons
        backBtn = findViewById(R.id.back_btn);
        forwardBtn = findViewById(R.id.forward_btn);
        downloadBtn = findViewById(R.id.download_btn);
        tabsBtn = findViewById(R.id.tabs_btn);
        homeBtn = findViewById(R.id.imgIcHomeBrowserActivity);


        // Home leaves the browser by finishing the activity; the tabs are saved in onDestroy.
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentWebView().canGoBack()) {
                    getCurrentWebView().goBack();
                }
            }
        });

        forwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentWebView().canGoForward()) {
                    getCurrentWebView().goForward();
                }
            }
        });

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadBtnClicked();
            }
        });

        tabsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOpenTabs();
            }
        });
    }

    /**
     * Shows the current page's URL, title and certificate text; a page without a certificate is
     * labelled "Not secure". Any failure shows a generic toast.
     */
    private void pageInfo() {
        try {
            String message = "URL: " + getCurrentWebView().getUrl() + "\n";
            message += "Title: " + getCurrentTab().title + "\n\n";

            SslCertificate cert = getCurrentWebView().getCertificate();
            if (cert == null)
                message += "Not secure";
            else
                message += "Certificate:\n" + certificateToStr(cert);

            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle("Page info").setMessage(message).setPositiveButton("OK", (dialog, which) -> {
            });
            b.show();
        } catch (Exception ex) {
            Toast.makeText(BrowserActivity.this,
                    "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toggles between the browser and the switcher; opening the switcher scrolls the pager to the
     * current tab.
     */
    private void showOpenTabs() {
        if (tabsView.getVisibility() == View.INVISIBLE) {
            browserView.setVisibility(View.INVISIBLE);
            tabsView.setVisibility(View.VISIBLE);
            mPager.setCurrentItem(currentTabIndex);
        } else {
            browserView.setVisibility(View.VISIBLE);
            tabsView.setVisibility(View.INVISIBLE);
        }
    }

    private void toggleShowAddressBar() {
        searchLayout.setVisibility((searchLayout.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
    }

    /**
     * Caches the preference so onActivityResult can detect a change. A null blocker turns off
     * filtering in every tab's shouldInterceptRequest; otherwise the blocker is built over the
     * app's external "adblock" folder.
     */
    private void initAdblocker() {
        this.useAdBlocker = sharedPref.getAddBlocker();

        if (useAdBlocker) {
            File dir = getExternalFilesDir("adblock");
            adBlocker = new AdBlocker(dir);
        } else {
            adBlocker = null;
        }
    }

    /**
     * Opens a dialog prefilled with the current title and URL. On Add, the row is inserted with an
     * id equal to the current time in whole seconds, and the same id is kept in the new Bookmark
     * so later updates and deletes find the row.
     */
    private void addBookmark() {

        try {
            if (placesDb == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(BrowserActivity.this);
            View dialog_view = getLayoutInflater().inflate(R.layout.add_bookmark_layout, null);
            builder.setView(dialog_view);
            builder.setTitle("Add Bookmark?");

            final EditText editTextTitle = (EditText) dialog_view.findViewById(R.id.title);
            final EditText editTextUrl = (EditText) dialog_view.findViewById(R.id.url);

            editTextTitle.setText(getCurrentTab().title);
            editTextUrl.setText(getCurrentWebView().getUrl());

            builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //Add bookmark for this url and title to the database. Set bookmarkBtn icon to on.
                    int dbid = (int) (new Date().getTime() / 1000);
                    ContentValues bm = new ContentValues(3);
                    bm.put("id", dbid);
                    bm.put("title", editTextTitle.getText().toString());
                    bm.put("url", editTextUrl.getText().toString());
                    placesDb.insert("bookmarks", null, bm);
                    bookmarksList.add(new Bookmark(editTextUrl.getText().toString(), editTextTitle.getText().toString(), dbid));
                    bookmarkBtn.setImageResource(R.drawable.bookmarked);
                    Toast.makeText(BrowserActivity.this, "Bookmarked.", Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        } catch (Exception ex) {
            bookmarkBtn.setImageResource(R.drawable.addbookmark);
        }
    }

    /**
     * Writes a title and URL row only when history saving is on and the newest tab is not private.
     */
    private void addHistory() {
        if (sharedPref.getSaveHistory() && !secureBrowse) {
            try {
                if (placesDb == null) {
                    return;
                }
                ContentValues values = new ContentValues(2);
                values.put("title", getCurrentTab().title);
                values.put("url", getCurrentWebView().getUrl());
                placesDb.insert("history", null, values);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Loads the bookmarks into bookmarksList, then recreates a hidden tab for each saved row, in
     * order, without switching to it. Every saved row carries the same currentTabIndex, so the
     * first row's value restores the selection. Example: three rows saved with index 1 give tabs
     * 0, 1 and 2, with the second one selected.
     */
    private void getDBTabs() {
        try {
            if (placesDb == null) {
                return;
            }
            if (placesDb == null) {
                return;
            }

            String getbookmarks = "SELECT title, url, id as _id FROM bookmarks";
            Cursor bmcursor = placesDb.rawQuery(getbookmarks, null);
            int count = bmcursor.getCount();
            for (int i = 0; i < count; i++) {
                bmcursor.moveToPosition(i);
                String url = bmcursor.getString(bmcursor.getColumnIndex("url"));
                String title = bmcursor.getString(bmcursor.getColumnIndex("title"));
                int id = bmcursor.getInt(bmcursor.getColumnIndex("_id"));
                bookmarksList.add(new Bookmark(url, title, id));
            }
            bmcursor.close();

            //open existing tabs, if any.
            String getopentabs = "SELECT url, title,currentTabIndex, id as _id FROM tabs";
            Cursor ccursor = placesDb.rawQuery(getopentabs, null);
            count = ccursor.getCount();
            for (int i = 0; i < count; i++) {
                ccursor.moveToPosition(i);
                String url = ccursor.getString(ccursor.getColumnIndex("url"));
                // The address bar follows each restored tab and ends on the last saved URL.
                searchET.setText(url);
                newTab(url, false, false);
            }
            if (ccursor.moveToFirst()) {
                currentTabIndex = ccursor.getInt(ccursor.getColumnIndex("currentTabIndex"));
            }
            ccursor.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Rewrites the tabs table from scratch. All rows are deleted, then one row per tab is inserted
     * in list order with its URL, title and the shared current index that getDBTabs reads back.
     */
    private void writeTabs() {
        if (placesDb == null) {
            return;
        }
        // Store the state of the 'tabs' ArrayList in the database
        try {
            // Completely remove the contents of the 'tabs' table (we will be re-adding the tabs to it in the next loop)
            placesDb.execSQL("DELETE FROM tabs");
            for (int i = 0; i < tabs.size(); i++) {
                ContentValues opentabs = new ContentValues(2);
                opentabs.put("url", getWebViewAtIndex(i).getUrl());
                opentabs.put("title", tabs.get(i).title);
                opentabs.put("currentTabIndex", currentTabIndex);
                placesDb.insert("tabs", null, opentabs);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns null only when there are no tabs; otherwise i must be within range.
     */
    private WebView getWebViewAtIndex(int i) {
        if (tabs.size() == 0) return null;
        return tabs.get(i).webview;
    }

    /**
     * Removes the tab at index and fixes currentTabIndex. With tabs A, B, C and current 2, closing
     * 1 leaves A, C with current 1, still C. Closing index 2 while current is 0 keeps 0. Closing
     * the only tab moves the index from 0 to -1 in the loop and returns with no view shown.
     */
    private void closeTab(int index) {
        WebView closed = getWebViewAtIndex(index);
        ((FrameLayout) findViewById(R.id.webviews)).removeView(closed);
        closed.destroy();
        tabs.remove(index);
        updateViewPager();
        // Steps back when the closed tab was at or before the current one, but not below 0; the
        // loop below handles an index past the end.
        if (currentTabIndex >= index && currentTabIndex > 0) {
            currentTabIndex--;
        }

        while (currentTabIndex >= tabs.size()) {
            currentTabIndex--;
        }
        if (currentTabIndex == -1) {
            return;
        }

        getCurrentWebView().setVisibility(View.VISIBLE);
        searchET.setText(getCurrentWebView().getUrl());
        setTabCountText(tabs.size());

        getCurrentWebView().requestFocus();
    }

    /**
     * parses the url from intent sent by other activities
     */
    private String getUrlFromIntent(Intent intent) {
        // Returns the data URI of a VIEW intent, the text of a plain-text SEND, or the query of a
        // WEB_SEARCH; anything else gives an empty string.
        String url = "";
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            url = intent.getDataString();
        } else if (Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())) {
            url = intent.getStringExtra(Intent.EXTRA_TEXT);
        } else if (Intent.ACTION_WEB_SEARCH.equals(intent.getAction()) && intent.getStringExtra(SearchManager.QUERY) != null) {
            // handles web searches from other apps
            url = intent.getStringExtra(SearchManager.QUERY);
        }
        return url;
    }


    /**
     * A new intent with a URL opens that URL in a new tab in front; newTab already switches, so
     * the extra switch lands on the same tab.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // opens new tab for the url received from intent
        String url = getUrlFromIntent(intent);
        if (!url.isEmpty()) {
            newTab(url, true, false);
            switchToTab(tabs.size() - 1);
        }
    }

    private void onNightModeChange() {
        // we keep track of the current night mode to detect whether it has changed
        try {
            this.isNightMode = sharedPref.getNightMode();

            if (isNightMode) {
                findViewById(R.id.main_layout).setBackgroundColor(Color.BLACK);

                //draw the system bar backgrounds and turn the navigation bar black
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setNavigationBarColor(Color.BLACK);
            } else {
                findViewById(R.id.main_layout).setBackgroundColor(Color.WHITE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }

            // Reapplies the background color and night style to every tab, background tabs
            // included.
            for (int i = 0; i < tabs.size(); i++) {
                tabs.get(i).webview.setBackgroundColor(isNightMode ? Color.BLACK : Color.WHITE);
                injectCSS(tabs.get(i).webview);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Empties the query, shows the find pane, focuses the field and opens the keyboard.
     */
    private void findOnPage() {
        searchEdit.setText("");
        findViewById(R.id.searchPane).setVisibility(View.VISIBLE);
        searchEdit.requestFocus();
        showKeyboard();
    }

    /**
     * Uses reflection to find the private field named by POPUP_CONSTANT and call the method named
     * by POPUP_FORCE_SHOW_ICON, so menu items show icons. If reflection fails, the error is
     * printed and the menu opens without icons. The desktop item is ticked from the stored
     * preference.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        try {
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (POPUP_CONSTANT.equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(POPUP_FORCE_SHOW_ICON, boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        popup.getMenuInflater().inflate(R.menu.browser_menu, popup.getMenu());

        try {
            popup.getMenu().findItem(R.id.desktopUA).setChecked(sharedPref.getDesktopUA());
        } catch (Exception ex) {
        }
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    /**
     * Dispatches the popup menu items and returns false for every item.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.pageInfo:
                pageInfo();
                break;

            case R.id.desktopUA:
                toggleDesktopUA();
                break;

            case R.id.findPage:
                findOnPage();
                break;

            case R.id.newTab:
                newTab(sharedPref.getDefaultWeb(), true, false);
                break;

            case R.id.secureTab:
                // Cleared first so newTab does not close the current tab as a private one before
                // opening the new private tab.
                this.secureBrowse = false;
                newTab(sharedPref.getDefaultWeb(), true, true);
                Toast.makeText(this, "Private tab!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.scrollToBottom:
                try {
                    getCurrentWebView().pageDown(true);
                } catch (Exception ex) {
                }
                break;
            case R.id.scrollToTop:
                try {
                    getCurrentWebView().pageUp(true);
                } catch (Exception ex) {
                }
                break;
            case R.id.showHistory:
                Intent intent = new Intent(this, HistoryActivity.class);
                intent.putExtra("activity", "history");
                startActivityForResult(intent, LAUNCH_HISTORY_ACTIVITY);
                break;
            case R.id.showBookmarks:
                intent = new Intent(this, HistoryActivity.class);
                intent.putExtra("activity", "bookmark");
                startActivityForResult(intent, LAUNCH_BOOKMARK_ACTIVITY);
                break;
            case R.id.showAddressBar:
                toggleShowAddressBar();
                break;
            case R.id.copyLink:
                copLink();
                break;

            case R.id.shareLink:
                shareUrl();
                break;

            case R.id.settings:
                // The settings result is handled in onActivityResult whatever result code comes
                // back.
                startActivityForResult(new Intent(this, SettingsActivity.class), LAUNCH_SETTINGS_ACTIVITY);
                break;
        }
        return false;
    }

    private void copLink() {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("link", getCurrentWebView().getUrl());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "Copied.", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Toast.makeText(BrowserActivity.this,
                    "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareUrl() {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            shareIntent.putExtra(Intent.EXTRA_TITLE, getCurrentTab().title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getCurrentWebView().getUrl());
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "Share URL"));
        } catch (Exception ex) {
            Toast.makeText(BrowserActivity.this,
                    "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Text starting with about:, javascript:, file: or data:, and space-free text matching the web
     * URL pattern, goes through URLUtil.guessUrl, which adds a scheme when one is missing.
     * Everything else becomes a search, so "red shoes" contains a space and is sent encoded into
     * the search template. A null url throws on trim.
     */
    private void loadUrl(String url, WebView webView) {
        String finalUrl = url.trim();
        if (finalUrl.startsWith("about:") || finalUrl.startsWith("javascript:") || finalUrl.startsWith("file:") || finalUrl.startsWith("data:") || finalUrl.indexOf(' ') == -1 && Patterns.WEB_URL.matcher(finalUrl).matches()) {
            // if the string contains no whitespace and matches the URL pattern, we assume it is meant to be an URL
            // "about", "javascript", "data", "file:" URIs must be loaded as is
            int fragment = finalUrl.indexOf('#');
            String guessedUrl = URLUtil.guessUrl(finalUrl);
            // If guessing dropped the "#fragment", it is appended again from the original text.
            if (fragment != -1 && guessedUrl.indexOf('#') == -1) {
                guessedUrl += finalUrl.substring(fragment);
            }
            finalUrl = guessedUrl;
        } else {
            finalUrl = URLUtil.composeSearchUrl(finalUrl, searchUrl, "%s");
        }

        webView.loadUrl(finalUrl);
        hideKeyboard();
    }

    /**
     * hides soft input pane
     * to hide keyboard after initialized search
     */
    private void hideKeyboard() {
        // Uses the address bar's window token, which hides the keyboard opened from any field in
        // the same window.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
    }

    /**
     * Toggles the soft keyboard rather than forcing it open.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Back closes the switcher, or leaves when there are no tabs. Otherwise it walks the page
     * history, and at the start of history it loads an ad and leaves.
     */
    @Override
    public void onBackPressed() {
        if (tabsView.getVisibility() == View.VISIBLE) {
            if (tabs.size() <= 0) {
                super.onBackPressed();
            } else {
                browserView.setVisibility(View.VISIBLE);
                tabsView.setVisibility(View.INVISIBLE);
            }
        } else if (getCurrentWebView().canGoBack()) {
            getCurrentWebView().goBack();
        } else {
            MethodUtils utils = MethodUtils.getAdmobInstance(BrowserActivity.this);
            utils.loadAd();
            super.onBackPressed();
        }
    }

    /**
     * In night mode, a style element with a fixed id is added to the document head, only once
     * thanks to the id check, and a copy is added to every iframe. In day mode the element is
     * removed from the head and from the iframes. Errors are printed.
     */
    private void injectCSS(WebView view) {
        try {
            // add or remove the night mode style on the page and its iframes
            String nightModeStyle =
                    "if (document.head && !document.getElementById('night_mode_style_4398357')) {" +
                            "   var style = document.createElement('style');" +
                            "   style.id = 'night_mode_style_4398357';" +
                            "   style.type = 'text/css';" +
                            "   style.innerHTML = '" +
                            "*, :after, :before {background-color: #161a1e !important; color: #61615f !important; border-color: #212a32 !important; background-image:none !important; outline-color: #161a1e !important; z-index: 1 !important} svg, img {filter: grayscale(100%) brightness(50%) !important; -webkit-filter: grayscale(100%) brightness(50%) !important} input {background-color: black !important;}select, option, textarea, button, input {color:#aaa !important; background-color: black !important; border:1px solid #212a32 !important}" +
                            "a, a * {text-decoration: none !important; color:#32658b !important}" +
                            "a:visited, a:visited * {color: #783b78 !important}* {max-width: 100vw !important} pre {white-space: pre-wrap !important}" +
                            "';" +
                            "   document.head.appendChild(style);" +
                            "}";
            String normalStyle = "if (document.head && document.getElementById('night_mode_style_4398357')) {" +
                    "   var style = document.getElementById('night_mode_style_4398357');" +
                    "   document.head.removeChild(style);" +
                    "}";
            String js =
                    "var iframes = document.getElementsByTagName('iframe');" +
                            "for (var i = 0; i < iframes.length; i++) {" +
                            "   var fr = iframes[i];" +
                            "   var style = fr.contentWindow.document.createElement('style');" +
                            "   style.id = '" + "night_mode_style_4398357" + "';" +
                            "   style.type = 'text/css';" +
                            "   style.innerHTML = '" +
                            "*, :after, :before {background-color: #161a1e !important; color: #61615f !important; border-color: #212a32 !important; background-image:none !important; outline-color: #161a1e !important; z-index: 1 !important} svg, img {filter: grayscale(100%) brightness(50%) !important; -webkit-filter: grayscale(100%) brightness(50%) !important} input {background-color: black !important;}select, option, textarea, button, input {color:#aaa !important; background-color: black !important; border:1px solid #212a32 !important}" +
                            "a, a * {text-decoration: none !important; color:#32658b !important}" +
                            "a:visited, a:visited * {color: #783b78 !important}* {max-width: 100vw !important} pre {white-space: pre-wrap !important}" +
                            "';" +
                            "   fr.contentDocument.head.appendChild(style);" +
                            "}";
            String normalJs =
                    "var iframes = document.getElementsByTagName('iframe');" +
                            "for (var i = 0; i < iframes.length; i++) {" +
                            "   var fr = iframes[i];" +
                            "   var style = fr.contentWindow.document.getElementById('night_mode_style_4398357');" +
                            "   fr.contentDocument.head.removeChild(style);" +
                            "}";

            // Picks add or remove scripts from the cached night mode value and wraps them in one
            // function call.
            String ins = isNightMode ? nightModeStyle + js : normalStyle + normalJs;
            String finalJs = "javascript:(function() {" + ins + "})()";
            view.evaluateJavascript(finalJs, null);

            // The flag comes from the current tab, not necessarily the tab that owns view.
            // Non-desktop tabs get a device-width viewport with zoom allowed up to 3x.
            if (!getCurrentTab().isDesktopUA)
                view.evaluateJavascript(
                        "javascript:document.querySelector('meta[name=viewport]').content='width=device-width, initial-scale=1.0, maximum-scale=3.0, user-scalable=1';",
                        null
                );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null action leaves the view without a click listener.
     */
    private void setToolbarButtonActions(View tabView, Runnable action) {
        if (action != null) {
            tabView.setOnClickListener(v -> action.run());
        }
    }
}
