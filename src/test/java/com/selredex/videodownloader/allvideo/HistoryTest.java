/*
 * Checks HistoryActivity for browsing history and bookmarks. Places.insert seeds rows, open starts
 * the screen with "activity" naming the list ("history" or "bookmark") and "main" choosing what a
 * tap does, and shown reads the Bookmark urls back from the list adapter. With main true a tap
 * starts BrowserActivity and finishes the screen; with it false the url is returned as the result.
 * Long press edits or deletes one row, and clear-all asks first.
 */
package com.selredex.videodownloader.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.selredex.videodownloader.allvideo.ActivityClasses.BrowserActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.HistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final Application app = RuntimeEnvironment.getApplication();



    /**
     * The list is chosen by "history" or "bookmark", while Places uses the table names "history"
     * and "bookmarks".
     */
    private HistoryActivity open(String list, boolean main) {
        Intent intent = new Intent(app, HistoryActivity.class).putExtra("activity", list).putExtra("main", main);
        return Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
    }

    private List<String> shown(HistoryActivity screen) {
        ListView listView = screen.findViewById(R.id.listView);
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            urls.add(((Bookmark) listView.getAdapter().getItem(i)).getUrl());
        }
        return urls;
    }

    /**
     * Idles the main looper after the click so the dialog's handler and the list refresh have run
     * before assertions.
     */
    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyIsNewestFirstAndATapOpensTheBrowser() {
        Places.insert("history", "https://a.example/", "https://b.example/", "https://c.example/");
        HistoryActivity screen = open("history", true);
        // Inserted as a, b, c and shown as c, b, a: history is newest first, so position 1 is b.
        assertEquals(List.of("https://c.example/", "https://b.example/", "https://a.example/"), shown(screen));
        shadowOf((ListView) screen.findViewById(R.id.listView)).performItemClick(1);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://b.example/", browser.getStringExtra("url"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bookmarksKeepTheirOrderAndATapReturnsTheUrl() {
        Places.insert("bookmarks", "https://a.example/", "https://b.example/");
        HistoryActivity screen = open("bookmark", false);
        // Bookmarks keep insertion order.
        assertEquals(List.of("https://a.example/", "https://b.example/"), shown(screen));
        shadowOf((ListView) screen.findViewById(R.id.listView)).performItemClick(0);
        // With main false the tap sets RESULT_OK and returns the url as "result_url" instead of
        // starting the browser.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("https://a.example/", shadowOf(screen).getResultIntent().getStringExtra("result_url"));
    }

    @Test
    public void longPressUpdatesOrDeletesOneRow() {
        Places.insert("history", "https://a.example/", "https://b.example/");
        HistoryActivity screen = open("history", false);
        ListView listView = screen.findViewById(R.id.listView);
        // The listener is called directly with a null view; position 0 of the newest-first list is
        // b, the row being edited.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.url)).setText("https://b2.example/");
        press(edit, DialogInterface.BUTTON_POSITIVE);
        // Storage keeps insertion order (a, then b2), while the screen, newest first, shows b2 at
        // the top.
        assertEquals(List.of("https://a.example/", "https://b2.example/"), Places.urls("history"));
        assertEquals("https://b2.example/", shown(screen).get(0));

        // Position 1 is now a; the negative button deletes it, leaving b2 in both storage and the
        // screen.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 1, 1);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("https://b2.example/"), Places.urls("history"));
        assertEquals(List.of("https://b2.example/"), shown(screen));
    }

    @Test
    public void deleteAllAsksFirstAndDoesNothingOnAnEmptyList() {
        // An empty list shows no confirmation at all.
        HistoryActivity empty = open("bookmark", true);
        empty.findViewById(R.id.clearAll).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Places.insert("bookmarks", "https://a.example/", "https://b.example/");
        HistoryActivity screen = open("bookmark", true);
        screen.findViewById(R.id.clearAll).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels, so both bookmarks remain; only the positive button empties
        // storage and the list.
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, Places.urls("bookmarks").size());
        screen.findViewById(R.id.clearAll).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(Places.urls("bookmarks").isEmpty());
        assertTrue(shown(screen).isEmpty());
    }
}
