/*
 * Robolectric tests of the ad flow. Each test sets JSON bodies for backend paths with
 * SiteStandIn.answerJson and checks the static fields that hold parsed results. setUp clears those
 * fields and the AdMobUtils instance, so no test sees ads left by another, and splash fills the
 * lists the way a fresh launch does. The tests cover filtering by country and package, unit ids
 * from the backend, both ad-free flags, full-screen ads on the current activity, the more-apps
 * grid, ads inside trending rows, and the list sheet's callbacks.
 */
package com.selredex.videodownloader.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.selredex.videodownloader.allvideo.ActivityClasses.AdsActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.HistoryActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.MainActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.SplashActivity;
import com.selredex.videodownloader.allvideo.models.FeatureAdsModel;
import com.selredex.videodownloader.allvideo.utils.AdMobUtils;
import com.selredex.videodownloader.allvideo.utils.AdmobAdsAPIController;
import com.selredex.videodownloader.allvideo.utils.AppOpenAdManager;
import com.selredex.videodownloader.allvideo.utils.DSUtils;
import com.selredex.videodownloader.allvideo.utils.DmChannels;
import com.selredex.videodownloader.allvideo.utils.FeatureAdsAPIController;
import com.selredex.videodownloader.allvideo.utils.MethodUtils;
import com.selredex.videodownloader.allvideo.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The Robolectric application, used for preferences, permissions and checks on started
     * activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs first in each test, before any screen is built.
        SiteStandIn.start();
        // one ad helper per process
        ReflectionHelpers.setStaticField(AdMobUtils.class, "sInstance", null);
        // splash waits for these to become non-null, so they have to start out null.
        FeatureAdsAPIController.featureAdsModelList = null;
        DmChannels.adsData = null;
        DmChannels.videoListHashMap.clear();
        // Grants both storage permissions, so every screen built here sees them as held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Three feature ads, one of type pk, and three app ads, one carrying this app's own package.
     * backendListsAreFiltered expects the pk ad and the own-package entry to be filtered out.
     */
    private void serveBackend() {
        SiteStandIn.answerJson("localhost/androidfeatureadsapi.php", "["
                + "{\"link\":\"https://pk.example/\",\"ad_type\":\"pk\",\"btn_txt\":\"Local\",\"image\":\"https://localhost/pk.png\"},"
                + "{\"link\":\"https://one.example/\",\"ad_type\":\"all\",\"btn_txt\":\"Get it\",\"image\":\"https://localhost/1.png\"},"
                + "{\"link\":\"https://two.example/\",\"ad_type\":\"all\",\"btn_txt\":\"Get it\",\"image\":\"https://localhost/2.png\"}]");
        SiteStandIn.answerJson("localhost/androidcustomadsapi.php", "["
                + "{\"title\":\"Photo Editor\",\"image\":\"https://localhost/pe.png\",\"package_name\":\"com.example.photos\"},"
                + "{\"title\":\"This app\",\"image\":\"https://localhost/me.png\",\"package_name\":\"com.selredex.videodownloader.allvideo\"},"
                + "{\"title\":\"Music\",\"image\":\"https://localhost/mu.png\",\"package_name\":\"com.example.music\"}]");
    }

    /** The splash of a fresh process fetches the feature ads and the app's own ads list. */
    private void splash() {
        // openSplash is static, so it is set to true before every build rather than left to
        // whatever the last test did.
        ReflectionHelpers.setStaticField(SplashActivity.class, "openSplash", true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits for both lists, since checking right after setup could still see nulls.
        Wait.until(() -> FeatureAdsAPIController.featureAdsModelList != null && DmChannels.adsData != null);
    }

    private static List<String> links(List<FeatureAdsModel> ads) {
        List<String> links = new ArrayList<>();
        for (FeatureAdsModel ad : ads) links.add(ad.getLink());
        // Sorted so the assertion doesn't depend on list order.
        links.sort(null);
        return links;
    }

    @Test
    public void backendListsAreFiltered() {
        serveBackend();
        splash();
        // On a device whose country is not pk, the pk ad is dropped and the other two remain.
        assertEquals(List.of("https://one.example/", "https://two.example/"), links(FeatureAdsAPIController.featureAdsModelList));
        // The entry with this app's package is removed, and the other two keep their response
        // order.
        assertEquals(2, DmChannels.adsData.size());
        assertEquals("com.example.photos", DmChannels.adsData.get(0).getPackage_name());
        assertEquals("com.example.music", DmChannels.adsData.get(1).getPackage_name());

        // With the network country set to PK, the next splash keeps the pk ad as well, giving all
        // 3.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("PK");
        // Only the feature list is reset, so the second wait depends on it being fetched again,
        // while adsData stays from the first run.
        FeatureAdsAPIController.featureAdsModelList = null;
        splash();
        assertEquals(3, FeatureAdsAPIController.featureAdsModelList.size());
    }

    @Test
    public void adUnitIdsComeFromTheFirstBackendEntryWhenMissing() {
        // Two entries with distinct ids, so the asserts can tell which one was used.
        SiteStandIn.answerJson("localhost/vidmaster_ads.php", "["
                + "{\"admob_banner_id\":\"banner-1\",\"admob_interstitial_id\":\"inter-1\",\"admob_native_banner_id\":\"native-1\",\"admob_app_open_id\":\"open-1\"},"
                + "{\"admob_banner_id\":\"banner-2\",\"admob_interstitial_id\":\"inter-2\",\"admob_native_banner_id\":\"native-2\",\"admob_app_open_id\":\"open-2\"}]");
        // Cleared so the load has to fetch the model, and the wait below sees the new one.
        AdmobAdsAPIController.admobAdsModel = null;
        Activity screen = Robolectric.buildActivity(HistoryActivity.class, new Intent().putExtra("activity", "history")).setup().get();
        MethodUtils.getAdmobInstance(screen).loadAd();
        Wait.until(() -> AdmobAdsAPIController.admobAdsModel != null);
        // The first entry's ids, banner-1 and inter-1, are kept, and the second entry is ignored.
        assertEquals("banner-1", AdmobAdsAPIController.admobAdsModel.getAdmob_banner_id());
        assertEquals("inter-1", AdmobAdsAPIController.admobAdsModel.getAdmob_interstitial_id());
    }

    /** A banner screen; whether an ad load was asked for shows as the stand-in's pending no-fill answer. */
    private boolean bannerShownAndLoadsAsked() {
        // Reset on every call, so each step starts without the previous step's helper.
        ReflectionHelpers.setStaticField(AdMobUtils.class, "sInstance", null);
        Activity screen = Robolectric.buildActivity(HistoryActivity.class, new Intent().putExtra("activity", "history")).setup().get();
        // Runs pending main-thread work from setup before the banner is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout banner = screen.findViewById(R.id.smartBannerView);
        // Reads the visibility of the banner's first child.
        boolean shown = banner.getChildAt(0).getVisibility() == View.VISIBLE;
        MethodUtils.getAdmobInstance(screen).loadAd();
        VideoApplication.get(screen).appOpenAdManager.fetchAd();
        // Work still queued on the main looper after both requests counts as a load having been
        // asked for.
        boolean asked = !shadowOf(Looper.getMainLooper()).isIdle();
        // The banner and the loads have to agree: shown with loads, or hidden without.
        assertEquals(shown, asked);
        return shown;
    }

    @Test
    public void eitherAdFreeFlagHidesBannersAndSkipsLoads() {
        // With neither flag set, the banner shows.
        assertTrue(bannerShownAndLoadsAsked());
        // commit writes at once, so the next screen reads the flag.
        app.getSharedPreferences(SharedPrefs.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("ad_free_vidzone", true).commit();
        assertFalse(bannerShownAndLoadsAsked());
        // Cleared so the next step tests the other flag on its own.
        app.getSharedPreferences(SharedPrefs.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        // The in-app setting of SharedPref is a separate flag and has to hide ads just the same.
        new SharedPref(app).setInApp(true);
        assertFalse(bannerShownAndLoadsAsked());
    }

    /** An ad as the SDK hands it over, which fails to show (as an expired one does) and notes where it was shown. */
    private static void failToShow(FullScreenContentCallback callback, Activity on, List<Activity> shownOn) {
        // Records the activity first, then reports the failure straight from show.
        shownOn.add(on);
        callback.onAdFailedToShowFullScreenContent(new AdError("expired"));
    }

    @Test
    public void adsShowOnTheCurrentScreenAndOnesThatFailToShowAreDropped() {
        Intent history = new Intent().putExtra("activity", "history");
        Activity first = Robolectric.buildActivity(HistoryActivity.class, history).setup().get();
        AdMobUtils ads = AdMobUtils.getInstance(first);
        // The helper was made for the first screen, which is then finished. The ad still has to
        // appear on the second screen.
        first.finish();
        Activity second = Robolectric.buildActivity(HistoryActivity.class, history).setup().get();
        List<Activity> shownOn = new ArrayList<>();
        // An ad that keeps the callback it is given and fails when shown.
        ads.interstitialAd = new InterstitialAd() {
            FullScreenContentCallback callback;
            public void setFullScreenContentCallback(FullScreenContentCallback c) { callback = c; }
            public void show(Activity activity) { failToShow(callback, activity, shownOn); }
        };
        new MethodUtils(second).showInterstitialAd();
        // Shown once, on the second screen, not on the finished first one.
        assertEquals(List.of(second), shownOn);

        AppOpenAdManager appOpen = VideoApplication.get(second).appOpenAdManager;
        // The private field is set by reflection to an ad that fails to show.
        ReflectionHelpers.setField(appOpen, "appOpenAd", new AppOpenAd() {
            FullScreenContentCallback callback;
            public void setFullScreenContentCallback(FullScreenContentCallback c) { callback = c; }
            public void show(Activity activity) { failToShow(callback, activity, shownOn); }
        });
        appOpen.showAdIfAvailable();
        // The app-open ad also goes to the current screen.
        assertEquals(List.of(second, second), shownOn);
        // After the failed show the ad is dropped, so it is not offered again.
        assertFalse(appOpen.isAdAvailable());
    }

    @Test
    public void moreAppsShowsTheBannerThenTheGridAndOpensTheStore() {
        serveBackend();
        splash();
        AdsActivity screen = Robolectric.buildActivity(AdsActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        // A hidden progress bar means loading finished during setup.
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        // Three items: the banner plus the two app ads left after filtering.
        assertEquals(3, grid.getAdapter().getItemCount());
        // Position 0 is the feature banner, showing the backend's button text.
        Button banner = grid.getChildAt(0).findViewById(R.id.adsBtn);
        assertEquals("Get it", banner.getText().toString());
        banner.performClick();
        String link = shadowOf(app).getNextStartedActivity().getDataString();
        // Either non-pk banner may be chosen, so both links are accepted.
        assertTrue(link, link.equals("https://one.example/") || link.equals("https://two.example/"));

        grid.getChildAt(1).performClick();
        // Item 1 is the first app ad, and a tap opens the store page for its package.
        assertEquals("market://details?id=com.example.photos", shadowOf(app).getNextStartedActivity().getDataString());

        SwipeRefreshLayout refresh = screen.findViewById(R.id.swipeRefreshLayout);
        refresh.setRefreshing(true);
        // onRefresh is called directly. After two seconds of looper time the spinner has to stop
        // and the grid keep its 3 items.
        screen.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(refresh.isRefreshing());
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void trendingRowsCarryTheBannerAndAnAppAd() {
        serveBackend();
        splash();
        // Every channel is given the same seven videos, t0 to t6.
        for (String channel : TrendingTest.CHANNELS) TrendingTest.serveChannel(channel, "t0", "t1", "t2", "t3", "t4", "t5", "t6");
        MainActivity main = TrendingTest.trending();
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        // Rows load asynchronously, so the test waits until the adapter has laid out at least one.
        Wait.until(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        rows.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 2 carries the banner, visible and showing the backend's button text.
        View bannerRow = rows.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.VISIBLE, bannerRow.findViewById(R.id.adsView).getVisibility());
        assertEquals("Get it", ((Button) bannerRow.findViewById(R.id.bannerBtn)).getText().toString());
        // Rows 3 to 7 keep their ad area hidden, so the banner appears only once in that span.
        for (int i = 3; i < 8; i++) {
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.adsView).getVisibility());
        }

        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView firstRow = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerView);
        View adCell = null;
        // Scrolls the first row cell by cell until one is labelled "Ad". If none is, adCell stays
        // null and the click below fails the test.
        for (int i = 0; i < firstRow.getAdapter().getItemCount() && adCell == null; i++) {
            firstRow.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View cell = firstRow.findViewHolderForAdapterPosition(i).itemView;
            TextView adTxt = cell.findViewById(R.id.adTxt);
            if (adTxt != null && "Ad".contentEquals(adTxt.getText())) adCell = cell;
        }
        adCell.findViewById(R.id.downloadAd).performClick();
        // The ad cell opens the store for one of the two app packages left after filtering.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://details?id=com.example."));
    }

    @Test
    public void listSheetReportsTheTapThenItsHiding() {
        Activity screen = Robolectric.buildActivity(AdsActivity.class).setup().get();
        List<String> calls = new ArrayList<>();
        ArrayList<String> qualities = new ArrayList<>(List.of("1080p", "720p", "480p"));
        // A sheet titled "Quality" with three entries and 720p preselected.
        new DSUtils(screen).showListSheet("Quality", "3", qualities, "720p", new DSUtils.BSCallBack() {
            public void onDownloadClicked(String path) { calls.add("clicked " + path); }
            public void onBsHidden() { calls.add("hidden"); }
        });
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Quality", ((TextView) sheet.findViewById(R.id.tvTitleLayoutDownloadSheetList)).getText().toString());
        RecyclerView list = sheet.findViewById(R.id.recyclerDownloadSheetList);
        shadowOf(Looper.getMainLooper()).idle();
        // Taps the third row, 480p.
        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap is reported before the hide callback, and the sheet is closed.
        assertEquals(List.of("clicked 480p", "hidden"), calls);
        assertFalse(sheet.isShowing());
    }
}
