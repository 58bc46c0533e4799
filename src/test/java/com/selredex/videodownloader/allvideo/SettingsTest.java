/*
 * Robolectric tests for SettingsActivity's framework PreferenceFragment: switches stored through
 * SharedPref, the home page and version summaries, cache clearing, the confirmation dialogs,
 * entries that start other screens and the privacy page loaded from assets. The activity is built
 * on the first preference lookup and reused for the rest of the test, so every preference comes
 * from one instance. Click and change listeners are called directly instead of tapping views, so
 * each assertion checks what the app's listener itself does.
 */
package com.selredex.videodownloader.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.view.View;
import android.webkit.WebView;

import com.selredex.videodownloader.allvideo.ActivityClasses.AdsActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.HistoryActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.IntroActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.MainActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.PrivacyPolicyActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same stored values that the settings listeners write.
     */
    private final SharedPref sharedPref = new SharedPref(app);
    /**
     * Null until the first pref call; JUnit makes a new instance per test, so each test gets its
     * own activity.
     */
    private SettingsActivity settings;

    private Preference pref(int key) {
        // Turns the string resource into the preference key.
        return pref(app.getString(key));
    }

    private Preference pref(String key) {
        settings = settings != null ? settings : Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling commits the fragment transaction before the fragment is looked up at
        // android.R.id.content.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        return fragment.findPreference(key);
    }

    /** What a tap on a preference runs. */
    private void tap(int key) {
        Preference preference = pref(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private void flipAndCheck(int key, Supplier<Boolean> stored) {
        TwoStatePreference toggle = (TwoStatePreference) pref(key);
        // Example: if the stored value is false, the toggle must show unchecked, the listener is
        // given true, and afterwards both the store and the toggle must read true.
        boolean before = stored.get();
        assertEquals(before, toggle.isChecked());
        // A true return means the change is accepted.
        assertTrue(toggle.getOnPreferenceChangeListener().onPreferenceChange(toggle, !before));
        assertEquals(!before, stored.get());
        // Because the listener is called directly, the framework never sets the checked state
        // here; only the app's listener can have changed it.
        assertEquals(!before, toggle.isChecked());
    }

    @Test
    public void switchesAndHomePageAreStoredThroughSharedPref() {
        flipAndCheck(R.string.key_save_history, sharedPref::getSaveHistory);
        flipAndCheck(R.string.key_block_ads, sharedPref::getAddBlocker);
        flipAndCheck(R.string.key_night_mode, sharedPref::getNightMode);
        flipAndCheck(R.string.key_wifi_download, sharedPref::getDownloadWifiOnly);
        // The flag is cleared first, so the assertion after the flip can only pass if the desktop
        // switch's listener sets it.
        MainActivity.isDesktopUATemp = false;
        flipAndCheck(R.string.key_desktop_ua, sharedPref::getDesktopUA);
        assertTrue(MainActivity.isDesktopUATemp);
        flipAndCheck(R.string.key_full_screen, sharedPref::getFullScreen);
        // ANDing with the mask checks that all three immersive flags are set after the full-screen
        // flip, without requiring other flags to be absent.
        int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(immersive, settings.getWindow().getDecorView().getSystemUiVisibility() & immersive);

        Preference home = pref(R.string.key_home_page);
        // The summary must show the stored default site before the change and the new one after
        // it.
        assertEquals(sharedPref.getDefaultWeb(), home.getSummary().toString());
        assertTrue(home.getOnPreferenceChangeListener().onPreferenceChange(home, "https://start.example/"));
        assertEquals("https://start.example/", sharedPref.getDefaultWeb());
        assertEquals("https://start.example/", home.getSummary().toString());
        // The version entry is looked up by a literal key, not a string resource.
        assertEquals("1.4.7", pref("key_version_name").getSummary().toString());
    }

    @Test
    public void clearCacheEmptiesTheCacheFolderAndCookiesAndDataAskFirst() throws Exception {
        // The file sits in a subfolder of the cache, so the check below also shows that clearing
        // removes folders, not just files.
        File cached = new File(new File(app.getCacheDir(), "pages"), "page.html");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        tap(R.string.key_clear_cache);
        assertFalse(cached.exists());
        assertFalse(cached.getParentFile().exists());

        // Cookies and data both ask first; only the data dialog is answered here, with its
        // negative button.
        tap(R.string.key_clear_cookies);
        AlertDialog cookies = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete All Cookies?", shadowOf(cookies).getTitle().toString());
        tap(R.string.key_delete_data);
        AlertDialog data = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Data Directory?", shadowOf(data).getTitle().toString());
        data.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dismissal run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(data.isShowing());
    }

    @Test
    public void entriesOpenTheirScreens() {
        tap(R.string.key_send_feedback);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // Feedback starts a chooser that wraps the mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 1.4.7"));

        tap(R.string.key_help);
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), help.getComponent().getClassName());
        // Help reopens the intro with main = true, the case covered in MainScreenTest.
        assertTrue(help.getBooleanExtra("main", false));

        tap(R.string.key_more_apps);
        assertEquals(AdsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Clearing history and deleting bookmarks both open the history screen and differ only in
        // the "activity" extra.
        tap(R.string.key_clear_history);
        assertEquals("history", shadowOf(app).getNextStartedActivity().getStringExtra("activity"));
        tap(R.string.key_delete_bookmark);
        Intent bookmarks = shadowOf(app).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), bookmarks.getComponent().getClassName());
        assertEquals("bookmark", bookmarks.getStringExtra("activity"));

        tap(R.string.key_privacy_policy);
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyScreenShowsThePolicyShippedWithTheApp() throws Exception {
        PrivacyPolicyActivity screen = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // The WebView is the first child of the content view.
        WebView page = (WebView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy_policy.html", url);
        // Reading the asset as well shows that the file the page points at is packaged and holds
        // the policy heading.
        try (InputStream in = app.getAssets().open("privacy_policy.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>Privacy Policy</h2>"));
        }
        // Up navigation must return true and finish the screen.
        assertTrue(screen.onSupportNavigateUp());
        assertTrue(screen.isFinishing());
    }
}
