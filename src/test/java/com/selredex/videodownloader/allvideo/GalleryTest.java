/*
 * Checks the downloads gallery inside MainActivity. setUp creates four empty files in the
 * SharedPref download folder, opens the third main tab and runs the main looper so the gallery
 * page is attached. Every kind tab must then list exactly one file, which also shows that .nomedia
 * is never listed. The tests cover the inner tab filter, opening the viewer, long-press selection
 * with delete or move to the secure folder, and leaving selection mode by back key or by switching
 * pages, including the selection state kept in the WhatsUtils singleton.
 */
package com.selredex.videodownloader.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.selredex.videodownloader.allvideo.ActivityClasses.ItemViewActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.MainActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.SecureFolderActivity;
import com.selredex.videodownloader.allvideo.fragments.GalleryFragment;
import com.selredex.videodownloader.allvideo.models.WAStatusModel;
import com.selredex.videodownloader.allvideo.utils.Constants;
import com.selredex.videodownloader.allvideo.utils.WhatsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File folder;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        folder = new File(new SharedPref(app).getDownloadPth());
        folder.mkdirs();
        for (String name : new String[]{"clip.mp4", "photo.jpg", "song.mp3", ".nomedia"}) {
            // createNewFile returns false if the file already exists, so the test stops if the
            // folder isn't fresh.
            assertTrue(new File(folder, name).createNewFile());
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).select();
        // Runs the tab selection's pending main-thread work so the gallery page and its list exist
        // before any test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        return main.findViewById(R.id.recyclerView);
    }

    private List<String> shown() {
        // Waits until every adapter item is laid out as a child, because rows are read through
        // getChildAt; this assumes all items fit on screen, which holds with one file per tab.
        Wait.until(() -> list().getAdapter() != null && list().getChildCount() == list().getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            names.add(((TextView) list().getChildAt(i).findViewById(R.id.tvStatusTitleItemWAStatusList)).getText().toString());
        }
        return names;
    }

    /**
     * Selecting a tab installs a new adapter, so this waits for the adapter to change before
     * shown() reads rows. Selecting the tab that is already selected would wait in vain.
     */
    private void showTab(int position) {
        RecyclerView.Adapter<?> before = list().getAdapter();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(position).select();
        Wait.until(() -> list().getAdapter() != before);
    }

    @Test
    public void tabsShowVideosImagesAndAudiosAndATapOpensTheViewer() {
        // The first inner tab lists videos: clip.mp4 only.
        assertEquals(List.of("clip.mp4"), shown());
        showTab(1);
        assertEquals(List.of("photo.jpg"), shown());
        showTab(2);
        assertEquals(List.of("song.mp3"), shown());

        // Tapping a row starts ItemViewActivity with the file's WAStatusModel under "info" and the
        // gallery's TAG under "who".
        list().getChildAt(0).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(ItemViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("song.mp3", ((WAStatusModel) viewer.getParcelableExtra("info")).getFileName());
        assertEquals(GalleryFragment.TAG, viewer.getStringExtra("who"));
    }

    @Test
    public void selectedFilesAreDeletedOrMovedToTheSecureFolder() {
        assertEquals(List.of("clip.mp4"), shown());
        // A long press enters selection mode: delete and secure buttons appear and search is
        // hidden.
        list().getChildAt(0).performLongClick();
        assertEquals(View.VISIBLE, main.deleteBtn.getVisibility());
        assertEquals(View.VISIBLE, main.secureBtn.getVisibility());
        assertEquals(View.INVISIBLE, main.searchBtn.getVisibility());
        // Delete removes the selected file from disk and leaves selection mode.
        main.deleteBtn.performClick();
        assertFalse(new File(folder, "clip.mp4").exists());
        assertEquals(View.INVISIBLE, main.deleteBtn.getVisibility());

        showTab(1);
        assertEquals(List.of("photo.jpg"), shown());
        list().getChildAt(0).performLongClick();
        // Securing moves the file out of the download folder into Constants.hideFolderPath, where
        // SecureFolderActivity must list it and open it with a tap.
        main.secureBtn.performClick();
        assertFalse(new File(folder, "photo.jpg").exists());
        assertTrue(new File(Constants.hideFolderPath, "photo.jpg").exists());

        SecureFolderActivity secure = Robolectric.buildActivity(SecureFolderActivity.class).setup().get();
        RecyclerView hidden = secure.findViewById(R.id.recyclerView);
        assertEquals(1, hidden.getAdapter().getItemCount());
        hidden.getChildAt(0).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals("photo.jpg", ((WAStatusModel) viewer.getParcelableExtra("info")).getFileName());
    }

    @Test
    public void backLeavesSelectionMode() {
        assertEquals(List.of("clip.mp4"), shown());
        list().getChildAt(0).performLongClick();
        assertEquals(View.VISIBLE, main.deleteBtn.getVisibility());
        View page = main.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        // The back key sent to the page's root view must be consumed (returns true) and cancel the
        // selection without deleting the file.
        assertTrue(page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.INVISIBLE, main.deleteBtn.getVisibility());
        assertEquals(View.VISIBLE, main.searchBtn.getVisibility());
        assertTrue(new File(folder, "clip.mp4").exists());
    }

    @Test
    public void leavingTheGalleryPageLeavesSelectionMode() {
        assertEquals(List.of("clip.mp4"), shown());
        list().getChildAt(0).performLongClick();
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, main.deleteBtn.getVisibility());
        assertEquals(View.INVISIBLE, main.secureBtn.getVisibility());
        assertEquals(View.VISIBLE, main.searchBtn.getVisibility());
        assertEquals(View.VISIBLE, main.dotMenuBtn.getVisibility());
        assertFalse(WhatsUtils.getINSTANCE().isMultiMode);
        assertTrue(WhatsUtils.getINSTANCE().getSelectedPaths().isEmpty());
        assertTrue(new File(folder, "clip.mp4").exists());
    }
}
