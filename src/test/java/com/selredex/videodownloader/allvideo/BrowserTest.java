/*
 * Robolectric tests that drive BrowserActivity through its own views and dialogs: the address bar,
 * tabs, history, bookmarks, ad blocking, the per-site download button, suggestions, the settings
 * result and the generated members injectors. Every test opens the activity through open(), which
 * replaces the controller and browser fields. tabs() and current() then read the WebViews in the
 * webviews frame. Page loads are not fetched, so tests call the WebViewClient callbacks by hand
 * and idle the main looper after clicks that post work. Results are checked through Places,
 * Downloads, toasts and the latest dialog, and background work is polled with Wait.until.
 */
package com.selredex.videodownloader.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.selredex.videodownloader.allvideo.ActivityClasses.BrowserActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.BrowserActivity_MembersInjector;
import com.selredex.videodownloader.allvideo.ActivityClasses.MainActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.SettingsActivity;
import com.selredex.videodownloader.allvideo.adapters.FbPreviewAdapter;
import com.selredex.videodownloader.allvideo.adapters.SearchAutocompleteAdapter;
import com.selredex.videodownloader.allvideo.fragments.DownloaderFragment;
import com.selredex.videodownloader.allvideo.fragments.DownloaderFragment_MembersInjector;
import com.selredex.videodownloader.allvideo.models.FbVideoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both fields are overwritten by each open(); tests destroy the old controller before
     * reopening, so only one BrowserActivity is live at a time.
     */
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity browser;

    @Before
    public void setUp() throws Exception {
        // Run before every test; tests then register per-path responses with answer/answerJson and
        // read back SiteStandIn.requested.
        SiteStandIn.start();
    }

    private void open(Intent intent) {
        // setup() brings the activity to resumed, so the first tab exists and has loaded its URL
        // by the time open() returns.
        controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        browser = controller.get();
    }

    private void open(String url) {
        open(new Intent(app, BrowserActivity.class).putExtra("url", url));
    }

    private List<WebView> tabs() {
        FrameLayout webviews = browser.findViewById(R.id.webviews);
        List<WebView> list = new ArrayList<>();
        // Every child of the webviews frame is cast to WebView, so the frame is expected to hold
        // tabs only.
        for (int i = 0; i < webviews.getChildCount(); i++) {
            list.add((WebView) webviews.getChildAt(i));
        }
        return list;
    }

    private WebView current() {
        // The visible tab is taken as the current one; null is returned if every tab is hidden.
        for (WebView tab : tabs()) {
            if (tab.getVisibility() == View.VISIBLE) return tab;
        }
        return null;
    }

    /** The address bar, as typed by the user. */
    private void type(String text) {
        TextView bar = browser.findViewById(R.id.et);
        bar.setText(text);
        // Only a key-down ENTER is sent; that is enough for the bar to act on the text it holds.
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs whatever the button's listener posted, so database writes and view updates
        // are done before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** What the WebView reports when its page has loaded. */
    private void finishLoading(WebView tab) {
        // Robolectric's WebView does not load pages, so onPageFinished is invoked by hand with the
        // tab's last URL. This is the point where the history tests expect a visit to be recorded.
        shadowOf(tab).getWebViewClient().onPageFinished(tab, tab.getUrl());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void menu(int itemId) {
        // The dots button is clicked so the popup is built, then the chosen item is handed
        // straight to onMenuItemClick instead of being clicked inside the popup.
        browser.findViewById(R.id.menu_dots).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        browser.onMenuItemClick(popup.getMenu().findItem(itemId));
    }


    private String lastDownload() {
        return Downloads.newest().getUri().toString();
    }

    @Test
    public void urlsAndSearchTextLoadWhatTheBarMakesOfThem() {
        open("example.com");
        assertEquals("http://example.com/", shadowOf(current()).getLastLoadedUrl());
        assertFalse(current().getSettings().getAllowUniversalAccessFromFileURLs());
        // Text with a space is treated as a search: "funny cats" becomes a Google query with the
        // space encoded as '+'.
        type("funny cats");
        assertEquals("https://www.google.com/search?q=funny+cats", shadowOf(current()).getLastLoadedUrl());

        controller.destroy();
        // An ACTION_VIEW intent carries the URL as its data Uri rather than the extra and must
        // load it unchanged.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.org/page")));
        assertEquals("https://www.example.org/page", shadowOf(current()).getLastLoadedUrl());
    }

    @Test
    public void tabsOpenSwitchCloseAndComeBackAfterARestart() {
        open("https://www.example.com/one");
        menu(R.id.newTab);
        assertEquals(2, tabs().size());
        // A new tab opens the default page from SharedPref, and the txtText counter follows the
        // tab count.
        assertEquals(new SharedPref(app).getDefaultWeb(), current().getUrl());
        TextView tabCount = browser.findViewById(R.id.txtText);
        assertEquals("2", tabCount.getText().toString());

        browser.findViewById(R.id.tabs_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup pager = browser.findViewById(R.id.viewpager);
        // Rows in the tab pager are found by tag, the tab's position; clicking a title switches to
        // that tab.
        pager.findViewWithTag(0).findViewById(R.id.title).performClick();
        assertEquals("https://www.example.com/one", current().getUrl());

        menu(R.id.newTab);
        assertEquals(3, tabs().size());
        browser.findViewById(R.id.tabs_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Tag 2 is the third tab, the one just added; closing it brings the count and the counter
        // back to 2.
        pager.findViewWithTag(2).findViewById(R.id.closeTab).performClick();
        assertEquals(2, tabs().size());
        assertEquals("2", tabCount.getText().toString());

        controller.pause().stop().destroy();
        // A full pause, stop and destroy writes the open tabs to the "tabs" store: two URLs here.
        assertEquals(2, Places.urls("tabs").size());
        open("https://www.example.com/two");
        // After the restart, the activity shows two tabs again with the newly opened URL current.
        assertEquals(2, tabs().size());
        assertEquals("https://www.example.com/two", current().getUrl());

        browser.findViewById(R.id.tabs_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Looked up again because the previous pager belonged to the destroyed activity.
        pager = browser.findViewById(R.id.viewpager);
        pager.findViewWithTag(0).findViewById(R.id.title).performClick();
        browser.findViewById(R.id.tabs_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pager.findViewWithTag(0).findViewById(R.id.closeTab).performClick();
        assertEquals(1, tabs().size());
        assertSame(tabs().get(0), current());
        menu(R.id.copyLink);
        assertEquals("Copied.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyIsSavedExceptWhenOffOrInAPrivateTab() {
        open("https://www.example.com/a");
        finishLoading(current());
        assertEquals(List.of("https://www.example.com/a"), Places.urls("history"));

        menu(R.id.secureTab);
        // The private tab is a second tab. Loading a page in it leaves history at one entry.
        assertEquals(2, tabs().size());
        type("https://www.example.com/private");
        finishLoading(current());
        assertEquals(1, Places.urls("history").size());

        controller.destroy();
        // The setting is changed before the activity is reopened, so the new instance is the one
        // that sees history turned off.
        new SharedPref(app).setSaveHistory(false);
        open("https://www.example.com/b");
        finishLoading(current());
        assertEquals(1, Places.urls("history").size());
    }

    @Test
    public void bookmarksAreAddedUpdatedAndDeleted() {
        open("https://www.example.com/read");
        finishLoading(current());
        browser.findViewById(R.id.makeBookmark).performClick();
        // The first click on a page that is not bookmarked shows a dialog prefilled with the page
        // URL, and the positive button stores it.
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("https://www.example.com/read", ((EditText) add.findViewById(R.id.url)).getText().toString());
        press(add, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("https://www.example.com/read"), Places.urls("bookmarks"));

        browser.findViewById(R.id.makeBookmark).performClick();
        // Clicking again on the now-bookmarked page edits the entry. The changed URL replaces the
        // old one instead of adding a second row.
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.url)).setText("https://www.example.com/later");
        press(edit, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("https://www.example.com/later"), Places.urls("bookmarks"));

        // The bar is moved to the edited URL so the page counts as bookmarked, and the dialog's
        // negative button removes it.
        type("https://www.example.com/later");
        browser.findViewById(R.id.makeBookmark).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Places.urls("bookmarks").isEmpty());
    }

    @Test
    public void adBlockerBlocksListedHostsAndTheirSubdomainsOnly() {
        open("https://www.example.com/");
        WebView tab = current();
        WebViewClient client = shadowOf(tab).getWebViewClient();
        // A non-null response means the request was blocked. The listed host and a deeper
        // subdomain are blocked, while "notdoubleclick.net", which merely ends in the same text,
        // is not.
        assertNotNull(client.shouldInterceptRequest(tab, request("https://doubleclick.net/ad.js")));
        assertNotNull(client.shouldInterceptRequest(tab, request("https://stats.g.doubleclick.net/pixel")));
        assertNull(client.shouldInterceptRequest(tab, request("https://www.example.com/app.js")));
        assertNull(client.shouldInterceptRequest(tab, request("https://notdoubleclick.net/app.js")));

        controller.destroy();
        new SharedPref(app).setAddBlocker(false);
        open("https://www.example.com/");
        // With the blocker turned off in preferences before reopening, the same listed host passes
        // through.
        assertNull(shadowOf(current()).getWebViewClient().shouldInterceptRequest(current(), request("https://doubleclick.net/ad.js")));
    }

    private static WebResourceRequest request(String url) {
        // A sub-frame GET with no headers and no gesture; only the URL differs between calls.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void downloadButtonOnDailymotionAndVimeoPages() {
        // The Dailymotion case is checked right after the click, with no polling: the
        // stream_h264_sd_url from the served JSON becomes the download.
        SiteStandIn.answerJson("www.dailymotion.com/json/video/x8brw",
                "{\"title\":\"Clip\",\"stream_h264_sd_url\":\"https://www.dailymotion.com/cdn/x8brw.mp4\"}");
        open("https://www.dailymotion.com/video/x8brw");
        browser.findViewById(R.id.download_btn).performClick();
        assertEquals("https://www.dailymotion.com/cdn/x8brw.mp4", lastDownload());

        SiteStandIn.answerJson("player.vimeo.com/video/55/config",
                "{\"request\":{\"files\":{\"progressive\":[{\"width\":640,\"url\":\"https://player.vimeo.com/v/55.mp4\"}]}}}");
        type("https://vimeo.com/55");
        browser.findViewById(R.id.download_btn).performClick();
        Wait.until(() -> "https://player.vimeo.com/v/55.mp4".equals(lastDownload()));
    }

    @Test
    public void downloadButtonOnInstagramTakesTheVideoThePageLoaded() {
        SiteStandIn.answer("www.instagram.com/media/clip.mp4", new MockResponse()
                .setHeader("Content-Type", "video/mp4").setBody("0123").setHeadersDelay(1, TimeUnit.SECONDS));
        SSLSocketFactory verifying = HttpsURLConnection.getDefaultSSLSocketFactory();
        open("https://www.instagram.com/p/Reel1/");
        WebView tab = current();
        // With no video seen on the page yet, the button shows a dialog instead of downloading.
        browser.findViewById(R.id.download_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Reporting the mp4 as a loaded resource makes the activity request it, which SiteStandIn
        // records.
        shadowOf(tab).getWebViewClient().onLoadResource(tab, "https://www.instagram.com/media/clip.mp4");
        Wait.until(() -> SiteStandIn.requested.contains("www.instagram.com/media/clip.mp4"));
        // The request must leave the process-wide default SSL socket factory exactly as it was
        // before the page opened.
        assertSame(verifying, HttpsURLConnection.getDefaultSSLSocketFactory());
        // Clicking is repeated until a download request is queued, since the video is only
        // available once the delayed response has been handled.
        Wait.until(() -> {
            browser.findViewById(R.id.download_btn).performClick();
            return Downloads.manager().getRequestCount() > 0;
        });
        assertEquals("https://www.instagram.com/media/clip.mp4", lastDownload());
    }

    @Test
    public void facebookVideoLinkFromThePageOffersStreamAndDownload() {
        open("https://m.facebook.com/watch/");
        // Before any video link is known, the button shows a help dialog containing step1.
        browser.findViewById(R.id.download_btn).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertNotNull(help.findViewById(R.id.step1));
        help.dismiss();

        // Given a link and an id, getFBLink shows a dialog after the looper is idled. Its stream
        // button starts the player with the link in "url", and its download button queues that
        // same link.
        browser.getFBLink("https://m.facebook.com/v/clip.mp4", "42");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.streamButton).performClick();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals("https://m.facebook.com/v/clip.mp4", player.getStringExtra("url"));

        browser.getFBLink("https://m.facebook.com/v/clip.mp4", "42");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.downloadButton).performClick();
        assertEquals("https://m.facebook.com/v/clip.mp4", lastDownload());
    }

    @Test
    public void downloadButtonElsewhereHelpsOrSaysNotSupported() {
        open("https://twitter.com/maker");
        browser.findViewById(R.id.download_btn).performClick();
        // Twitter pages get the GIF help dialog, and YouTube pages a dialog with txt_view.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.gifHelp));
        ShadowDialog.getLatestDialog().dismiss();

        type("https://www.youtube.com/watch?v=1");
        browser.findViewById(R.id.download_btn).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.txt_view));
        ShadowDialog.getLatestDialog().dismiss();

        type("https://www.example.com/");
        browser.findViewById(R.id.download_btn).performClick();
        assertEquals("This website is not supported!", ShadowToast.getTextOfLatestToast());
        // On an unsupported site only a toast appears. The latest dialog is the dismissed YouTube
        // one, so it is not showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addressBarSuggestsVisitedPagesAndItsArrowFillsTheBar() {
        // Rows are written straight into the history and bookmarks tables, then the connection is
        // closed before the activity reads them.
        try (SQLiteDatabase db = new PlacesDbHelper(app).getWritableDatabase()) {
            db.execSQL("INSERT INTO history (title, url) VALUES (?, ?)", new Object[]{"Cat videos", "https://cats.example/"});
            db.execSQL("INSERT INTO bookmarks (title, url) VALUES (?, ?)", new Object[]{"Dogs", "https://dogs.example/"});
        }
        open("https://www.example.com/");
        AutoCompleteTextView bar = browser.findViewById(R.id.et);
        SearchAutocompleteAdapter suggestions = (SearchAutocompleteAdapter) bar.getAdapter();
        suggestions.getFilter().filter("cat");
        // Only the "Cat videos" history row matches "cat", so exactly one suggestion is expected.
        // Filtering finishes off the calling thread, hence the polling.
        Wait.until(() -> suggestions.getCount() == 1);
        View row = suggestions.getView(0, null, new FrameLayout(browser));
        // The row's insert arrow copies the suggestion's URL into the bar.
        row.findViewById(R.id.insert).performClick();
        assertEquals("https://cats.example/", bar.getText().toString());
    }

    @Test
    public void facebookPreviewRowsAndTheirFrame() {
        String url = "https://m.facebook.com/v/row.mp4";
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A 4x4 frame is registered for the URL, so the retriever has an image to return.
        // BitmapLoadTask sets it on the ImageView asynchronously.
        ShadowMediaMetadataRetriever.addFrame(url, new HashMap<>(), 1, frame);
        ImageView thumbnail = new ImageView(app);
        new BitmapLoadTask(url, thumbnail).execute();
        Wait.until(() -> thumbnail.getDrawable() != null);

        // Slot 0 records the link passed to the play callback and slot 1 the link passed to the
        // download callback.
        String[] clicked = new String[2];
        FbPreviewAdapter adapter = new FbPreviewAdapter(app, List.of(new FbVideoModel(url, frame)),
                new FbPreviewAdapter.AdapterCallBack() {
                    public void onPlayBtnClick(String link) { clicked[0] = link; }
                    public void onDownloadBtnClick(String link) { clicked[1] = link; }
                });
        FbPreviewAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);
        row.itemView.findViewById(R.id.streamButton).performClick();
        row.itemView.findViewById(R.id.downloadButton).performClick();
        assertEquals(url, clicked[0]);
        assertEquals(url, clicked[1]);
        assertNotNull(((ImageView) row.itemView.findViewById(R.id.imageView)).getDrawable());
    }

    @Test
    public void desktopSiteAndNightModeChangedInSettingsApplyOnReturn() {
        open("https://www.example.com/");
        menu(R.id.settings);
        // Settings is started for a result. The preferences it would change are then set directly
        // before the result is delivered.
        Intent settings = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        new SharedPref(app).setDesktopUA(true);
        new SharedPref(app).setNightMode(true);
        MainActivity.isDesktopUATemp = true;
        int reloads = shadowOf(current()).getReloadInvocations();
        // On RESULT_OK, the current tab must switch to a desktop user agent, reload exactly once,
        // clear isDesktopUATemp and show a black background for night mode.
        shadowOf(browser).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(current().getSettings().getUserAgentString().contains("Windows NT"));
        assertEquals(reloads + 1, shadowOf(current()).getReloadInvocations());
        assertFalse(MainActivity.isDesktopUATemp);
        assertEquals(Color.BLACK, shadowOf(current()).getBackgroundColor());
    }

    @Test
    public void membersInjectorsSetThePreferencesTheyAreGiven() {
        SharedPreferences prefs = app.getSharedPreferences("injected", Context.MODE_PRIVATE);
        open("https://www.example.com/");
        // Each injector must place the provided SharedPreferences into the private
        // sharedPreferences field, which is read back by reflection.
        BrowserActivity_MembersInjector.create(() -> prefs).injectMembers(browser);
        assertSame(prefs, ReflectionHelpers.getField(browser, "sharedPreferences"));
        DownloaderFragment fragment = DownloaderFragment.newInstance("");
        DownloaderFragment_MembersInjector.create(() -> prefs).injectMembers(fragment);
        assertSame(prefs, ReflectionHelpers.getField(fragment, "sharedPreferences"));
    }
}
