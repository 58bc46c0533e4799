/*
 * Robolectric tests for the launch flow and the main screen: splash to intro to main on a first
 * run, the intro opened from settings, tab switching, search, the shortcut grid and two input
 * dialogs. Started screens are read one at a time from the application shadow's queue through
 * nextStarted. That queue is shared for the whole test, so each assertion consumes the intent
 * produced by the click just before it. mainWithPermission grants storage first and then builds
 * MainActivity, and most tests begin with it.
 */
package com.selredex.videodownloader.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.selredex.videodownloader.allvideo.ActivityClasses.AdsActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.BrowserActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.HistoryActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.IntroActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.LikeeActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.MainActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.SecureFolderActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.SettingsActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.SplashActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.WhatsActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.WhatsBusinessActivity;
import com.selredex.videodownloader.allvideo.fragments.GalleryFragment;
import com.selredex.videodownloader.allvideo.fragments.HomeFragment;
import com.selredex.videodownloader.allvideo.fragments.TrendingVideosFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The Robolectric application; its shadow holds the started-activity queue and the granted
     * permissions for the whole test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The next screen started, leaving out permission requests. */
    private Intent nextStarted() {
        // A one-element array lets the lambda store the intent it polled, because locals captured
        // by a lambda must be effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so an intent with no component
        // is dropped and polling goes on until an explicit screen start turns up.
        Wait.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    private MainActivity mainWithPermission() {
        // Both storage permissions are granted before the build, so MainActivity starts with them
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait on R.id.fb means the shortcut views exist before callers look them up.
        Wait.until(() -> main.findViewById(R.id.fb) != null);
        return main;
    }

    @Test
    public void firstRunGoesThroughTheIntroThenLaterStartsGoStraightToMain() {
        // A fresh application has no record of an earlier run, and in that state the splash screen
        // must hand off to the intro.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intro = nextStarted();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        // Three taps move through three pages; the title checked next is the one on the page
        // reached after them.
        for (int page = 0; page < 3; page++) {
            introActivity.findViewById(R.id.btn).performClick();
        }
        assertEquals("Why not YouTube?", ((TextView) introActivity.findViewById(R.id.title)).getText().toString());
        // On that page the button asks for permissions instead of moving on; the request is read
        // back and answered with two grants, one per permission it names.
        introActivity.findViewById(R.id.btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(introActivity).getLastRequestedPermission();
        // Granting in the shadow as well keeps later permission checks in line with what the
        // callback reports.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        introActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(introActivity.isFinishing());
        // Main's startup runs here as it would on a real first launch, before the splash is opened
        // a second time.
        Robolectric.buildActivity(MainActivity.class, main).setup();

        // The second splash launch must skip the intro and start main directly.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void introOpenedFromSettingsJustClosesOnceStorageIsAllowed() {
        // Only write permission is granted; the "main" extra is the one the settings help entry
        // sends (see SettingsTest).
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent help = new Intent(app, IntroActivity.class).putExtra("main", true);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, help).setup().get();
        // dot4 jumps to the last page, where the button finishes the intro without queuing any new
        // screen, because storage is already allowed.
        intro.findViewById(R.id.dot4).performClick();
        intro.findViewById(R.id.btn).performClick();
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void mainScreenSwitchesPagesAndItsMenuReachesSettings() {
        MainActivity main = mainWithPermission();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        Class<?>[] pages = {TrendingVideosFragment.class, GalleryFragment.class, HomeFragment.class};
        for (int i = 0; i < pages.length; i++) {
            // (i + 1) % 3 selects tabs 1, 2, 0 in turn; for example, i = 2 selects tab 0, which
            // must show HomeFragment.
            tabs.getTabAt((i + 1) % 3).select();
            // Idling the main looper runs the pending fragment transaction, so findFragmentById
            // sees the new page.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
            assertEquals(pages[i], shown.getClass());
        }
        // The loop ends on the home page, and there the delete and secure buttons stay hidden.
        assertEquals(View.INVISIBLE, main.deleteBtn.getVisibility());
        assertEquals(View.INVISIBLE, main.secureBtn.getVisibility());

        main.dotMenuBtn.performClick();
        // The shadow keeps the menu the dots button just showed; calling its listener with item 0
        // stands for a tap on the first entry, which must open settings.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void searchTextOpensTheBrowserWithIt() {
        MainActivity main = mainWithPermission();
        main.searchBtn.performClick();
        assertEquals(View.VISIBLE, main.searchLayout.getVisibility());
        TextView search = main.findViewById(R.id.searctTxtView);
        search.setText("funny cats");
        // onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key; the text must
        // arrive unchanged as the "url" extra.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent browser = nextStarted();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("funny cats", browser.getStringExtra("url"));
        // The default of true means that a missing "private" extra also fails this check.
        assertFalse(browser.getBooleanExtra("private", true));

        // The back icon must undo the search view: the main layout is shown again and the search
        // layout hidden.
        main.findViewById(R.id.imgIcBack).performClick();
        assertEquals(View.VISIBLE, main.mainLayout.getVisibility());
        assertEquals(View.INVISIBLE, main.searchLayout.getVisibility());
    }

    @Test
    public void eachShortcutOpensItsScreen() {
        MainActivity main = mainWithPermission();
        // Each row holds a view id, the screen it must start and the expected extra: "url" for the
        // browser, "activity" for the history screen, or null where no extra is checked; the first
        // row follows whatever SharedPref returns as the default site.
        Object[][] shortcuts = {
                {R.id.browser, BrowserActivity.class, new SharedPref(app).getDefaultWeb()},
                {R.id.fb, BrowserActivity.class, "https://m.facebook.com/"},
                {R.id.dailymotion, BrowserActivity.class, "https://www.dailymotion.com/"},
                {R.id.instagram, BrowserActivity.class, "https://www.instagram.com/"},
                {R.id.twitter, BrowserActivity.class, "https://twitter.com/"},
                {R.id.vimeo, BrowserActivity.class, "https://vimeo.com/"},
                {R.id.whats, WhatsActivity.class, null},
                {R.id.whatsBusiness, WhatsBusinessActivity.class, null},
                {R.id.likee, LikeeActivity.class, null},
                {R.id.history, HistoryActivity.class, "history"},
                {R.id.bookmarks, HistoryActivity.class, "bookmark"},
                {R.id.secureFolder, SecureFolderActivity.class, null},
                {R.id.moreApps, AdsActivity.class, null},
        };
        // Each click's intent is consumed before the next click, so rows and started screens stay
        // paired in order.
        for (Object[] shortcut : shortcuts) {
            main.findViewById((Integer) shortcut[0]).performClick();
            Intent intent = nextStarted();
            assertEquals(((Class<?>) shortcut[1]).getName(), intent.getComponent().getClassName());
            if (shortcut[1] == BrowserActivity.class) {
                assertEquals(shortcut[2], intent.getStringExtra("url"));
            } else if (shortcut[1] == HistoryActivity.class) {
                assertEquals(shortcut[2], intent.getStringExtra("activity"));
                // Both history entries must also carry main = true.
                assertTrue(intent.getBooleanExtra("main", false));
            }
        }
    }

    @Test
    public void reelsAndProfilePictureDialogsRefuseBadInput() {
        MainActivity main = mainWithPermission();
        main.findViewById(R.id.fbReels).performClick();
        // getLatestDialog returns the dialog the reels button just opened.
        Dialog reels = ShadowDialog.getLatestDialog();
        EditText link = reels.findViewById(R.id.txt_input);
        // A link the dialog does not accept must set the error text on the field; no screen is
        // consumed from the queue here.
        link.setText("https://example.com/video/1");
        reels.findViewById(R.id.btn_download).performClick();
        assertEquals("Invalid input!", String.valueOf(link.getError()));
        // An accepted link must open the browser with the text unchanged and dismiss the dialog.
        link.setText("https://fb.watch/abc/");
        reels.findViewById(R.id.btn_download).performClick();
        Intent browser = nextStarted();
        assertEquals("https://fb.watch/abc/", browser.getStringExtra("url"));
        assertFalse(reels.isShowing());

        main.findViewById(R.id.instaDp).performClick();
        Dialog dp = ShadowDialog.getLatestDialog();
        // An empty username must set an error and leave the dialog open.
        dp.findViewById(R.id.btn_download).performClick();
        assertEquals("Invalid username!", String.valueOf(((EditText) dp.findViewById(R.id.txt_input)).getError()));
        assertTrue(dp.isShowing());
    }
}
