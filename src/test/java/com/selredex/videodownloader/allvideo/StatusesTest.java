/*
 * Robolectric tests for the two status screens and for saveImageToStorage. installApp makes a
 * package look installed, status writes a file under a media folder's .Statuses, openAndGrant and
 * grant answer the screen's folder picker with a tree URI, and shown reads the names the list
 * shows. Page 0 of each screen holds pictures and page 1 holds videos. The tests cover listing,
 * refreshing on resume, falling back to plain files once the tree grant is released, saving, the
 * empty and not-installed messages, and a JPEG written through a content provider.
 */
package com.selredex.videodownloader.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selredex.videodownloader.allvideo.ActivityClasses.WhatsActivity;
import com.selredex.videodownloader.allvideo.ActivityClasses.WhatsBusinessActivity;
import com.selredex.videodownloader.allvideo.utils.Constants;
import com.selredex.videodownloader.allvideo.utils.WhatsStatusUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // work left running by an earlier test can make Robolectric hand this test that test's storage
        File media = new File(Environment.getExternalStorageDirectory(), "Android/media");
        if (media.exists()) {
            try (java.util.stream.Stream<java.nio.file.Path> old = Files.walk(media.toPath())) {
                // Reverse path order puts children before their parents, so each folder is already
                // empty when it is deleted.
                old.sorted(Collections.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        DocumentsStandIn.install();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static void installApp(String packageName) {
        // A launcher activity "<package>.Home" with a MAIN/LAUNCHER filter makes the package
        // manager list the package as installed and launchable.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Home");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    static File status(String folder, String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/.Statuses/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each file holds its own name, so a saved copy can be checked by reading its bytes.
            out.write(name.getBytes());
        }
        return file;
    }

    /** Opens the screen and answers its folder picker, when it asks, with the granted tree. */
    static <T extends Activity> T openAndGrant(Class<T> type, android.net.Uri tree) {
        return grant(Robolectric.buildActivity(type).setup(), tree).get();
    }

    static <T extends Activity> ActivityController<T> grant(ActivityController<T> controller, android.net.Uri tree) {
        T screen = controller.get();
        // If nothing was started for result, the screen did not ask for a folder and the
        // controller is returned untouched.
        if (shadowOf(screen).peekNextStartedActivityForResult() == null) {
            return controller;
        }
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri initial = picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
        // The picker must open in the statuses folder; the document id is the failure message.
        assertTrue(DocumentsContract.getDocumentId(initial), DocumentsContract.getDocumentId(initial).endsWith("Media/.Statuses"));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        return controller;
    }

    static List<String> shown(Fragment page) {
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        // The first wait ends when an adapter is set or the no-status message shows; the second
        // waits until every item has been laid out, so counting children counts every item, or
        // zero with no adapter.
        Wait.until(() -> list.getAdapter() != null || page.getView().findViewById(R.id.txtNoStatus).getVisibility() == View.VISIBLE);
        Wait.until(() -> list.getChildCount() == (list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvStatusTitleItemWAStatusList)).getText().toString());
        }
        // Sorted so that the order of files on disk does not matter.
        Collections.sort(names);
        return names;
    }

    static List<Fragment> pages(androidx.fragment.app.FragmentActivity screen) {
        // Idling attaches the fragments before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getSupportFragmentManager().getFragments();
    }

    @Test
    public void grantedTreeListsPicturesAndVideosApart() throws Exception {
        installApp("com.whatsapp");
        String folder = "Android/media/com.whatsapp/WhatsApp/Media";
        status(folder, "a.jpg");
        status(folder, "b.png");
        status(folder, "c.mp4");
        // .nomedia must appear on neither page.
        status(folder, ".nomedia");
        WhatsActivity screen = openAndGrant(WhatsActivity.class, WhatsStatusUtils.Companion.getWAUri());
        // The folder-permission message stays hidden once the tree has been granted.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.sdk30PermissionsMsg).getVisibility());
        List<Fragment> pages = pages(screen);
        assertEquals(List.of("a.jpg", "b.png"), shown(pages.get(0)));
        assertEquals(List.of("c.mp4"), shown(pages.get(1)));
    }

    @Test
    public void expiredStatusesMakeWayForNewOnes() throws Exception {
        installApp("com.whatsapp");
        String folder = "Android/media/com.whatsapp/WhatsApp/Media";
        File old1 = status(folder, "a.jpg");
        File old2 = status(folder, "b.jpg");
        ActivityController<WhatsActivity> controller = grant(Robolectric.buildActivity(WhatsActivity.class).setup(),
                WhatsStatusUtils.Companion.getWAUri());
        Fragment pictures = pages(controller.get()).get(0);
        assertEquals(List.of("a.jpg", "b.jpg"), shown(pictures));

        // After the files change, a pause and resume is expected to reload the list; the wait
        // allows for the reload finishing later.
        old1.delete();
        old2.delete();
        status(folder, "c.jpg");
        controller.pause().resume();
        Wait.until(() -> shown(pictures).equals(List.of("c.jpg")));
    }

    @Test
    public void withTheGrantWithdrawnTheFolderIsReadAsFiles() throws Exception {
        installApp("com.whatsapp");
        String folder = "Android/media/com.whatsapp/WhatsApp/Media";
        status(folder, "a.jpg");
        ActivityController<WhatsActivity> controller = grant(Robolectric.buildActivity(WhatsActivity.class).setup(),
                WhatsStatusUtils.Companion.getWAUri());
        Fragment pictures = pages(controller.get()).get(0);
        assertEquals(List.of("a.jpg"), shown(pictures));

        app.getContentResolver().releasePersistableUriPermission(WhatsStatusUtils.Companion.getWAUri(),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // the plain path is fixed once the app's constants load (as on a device), maybe in an earlier test
        File plain = new File(Constants.WHATSAPP_STATUSES_LOC);
        plain.mkdirs();
        // Files left by an earlier test in that shared folder are deleted first.
        for (File old : plain.listFiles()) old.delete();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            Files.write(new File(plain, name).toPath(), name.getBytes());
        }
        controller.pause().resume();
        // The wait ends on two entries; the names are then checked.
        Wait.until(() -> shown(pictures).size() == 2);
        assertEquals(List.of("a.jpg", "b.jpg"), shown(pictures));
    }

    @Test
    public void savingAStatusCopiesItIntoTheDownloadFolder() throws Exception {
        installApp("com.whatsapp");
        status("Android/media/com.whatsapp/WhatsApp/Media", "d.jpg");
        File gone = status("Android/media/com.whatsapp/WhatsApp/Media", "e.jpg");
        WhatsActivity screen = openAndGrant(WhatsActivity.class, WhatsStatusUtils.Companion.getWAUri());
        Fragment pictures = pages(screen).get(0);
        assertEquals(List.of("d.jpg", "e.jpg"), shown(pictures));
        ImageView save = saveIcon(pictures, "d.jpg");
        // The icon must change from file_download to file_download_false once the copy exists.
        assertEquals(R.drawable.file_download, shadowOf(save.getDrawable()).getCreatedFromResId());
        save.performClick();
        File saved = new File(new SharedPref(app).getDownloadPth(), "d.jpg");
        assertEquals("d.jpg", new String(Files.readAllBytes(saved.toPath())));
        assertEquals(R.drawable.file_download_false, shadowOf(save.getDrawable()).getCreatedFromResId());

        // a status that is gone by the time it is saved is not shown as saved
        gone.delete();
        save = saveIcon(pictures, "e.jpg");
        save.performClick();
        // The failed save must give an "Error" toast and leave the icon unchanged.
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.file_download, shadowOf(save.getDrawable()).getCreatedFromResId());
    }

    private static ImageView saveIcon(Fragment page, String name) {
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        // Only laid-out rows are children, so a name in a row that is not laid out is reported as
        // not shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tvStatusTitleItemWAStatusList)).getText())) {
                return row.findViewById(R.id.imgIcDownloadWAStatusItemWAStatusList);
            }
        }
        throw new AssertionError(name + " not shown");
    }

    @Test
    public void notInstalledNoStatusesAndTheHowToUseMenu() throws Exception {
        // No package is installed yet, so the not-installed message shows, and the demo dialog's
        // open button can only give a toast.
        WhatsActivity screen = openAndGrant(WhatsActivity.class, WhatsStatusUtils.Companion.getWAUri());
        TextView message = pages(screen).get(0).getView().findViewById(R.id.txtNoStatus);
        assertEquals("WhatsApp is not installed on your mobile phone.", message.getText().toString());
        shadowOf(screen).clickMenuItem(R.id.id_demo);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.openTxt).performClick();
        assertEquals("Not installed!", ShadowToast.getTextOfLatestToast());

        installApp("com.whatsapp");
        // Once the package is installed and .Statuses exists but is empty, the empty message shows
        // and the open button starts that package.
        new File(Environment.getExternalStorageDirectory(), "Android/media/com.whatsapp/WhatsApp/Media/.Statuses").mkdirs();
        screen = openAndGrant(WhatsActivity.class, WhatsStatusUtils.Companion.getWAUri());
        Fragment pictures = pages(screen).get(0);
        assertEquals(List.of(), shown(pictures));
        assertEquals("No status available or get help.",
                ((TextView) pictures.getView().findViewById(R.id.txtNoStatus)).getText().toString());
        shadowOf(screen).clickMenuItem(R.id.id_demo);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.openTxt).performClick();
        assertEquals("com.whatsapp", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void businessStatusesComeFromTheBusinessFolder() throws Exception {
        installApp("com.whatsapp.w4b");
        String folder = "Android/media/com.whatsapp.w4b/WhatsApp Business/Media";
        status(folder, "e.mp4");
        status(folder, "f.jpg");
        // The business screen must read its own folder and use the WB tree URI.
        WhatsBusinessActivity screen = openAndGrant(WhatsBusinessActivity.class, WhatsStatusUtils.Companion.getWBUri());
        List<Fragment> pages = pages(screen);
        assertEquals(List.of("f.jpg"), shown(pages.get(0)));
        assertEquals(List.of("e.mp4"), shown(pages.get(1)));
    }

    @Test
    public void saveImageToStorageWritesAJpegThroughTheResolver() throws Exception {
        File out = new File(app.getCacheDir(), "shot.jpg");
        // The provider is registered under the "one.file" authority; target is set before the save
        // because openFile reads it.
        Robolectric.buildContentProvider(OneFileProvider.class).create("one.file");
        OneFileProvider.target = out;
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        WhatsStatusUtils.Companion.saveImageToStorage(app, bitmap, "shot.jpg", "image/jpeg",
                Environment.DIRECTORY_PICTURES, Uri.parse("content://one.file/images"));
        // The insert's values must carry the display name, and bytes must reach the file through
        // the descriptor openFile returned.
        assertEquals("shot.jpg", OneFileProvider.inserted.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertTrue(out.length() > 0);
    }

    /** A media collection holding one file, as MediaStore would. */
    public static class OneFileProvider extends ContentProvider {
        /**
         * Static so the test and the provider instance share them.
         */
        static File target;
        static ContentValues inserted;

        public boolean onCreate() { return true; }
        /**
         * The values are kept for the test, and the returned URI is the collection URI plus "/1".
         */
        public Uri insert(Uri uri, ContentValues values) { inserted = values; return Uri.withAppendedPath(uri, "1"); }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The mode string, such as "w", is parsed into open flags for target.
            return ParcelFileDescriptor.open(target, ParcelFileDescriptor.parseMode(mode));
        }
        /**
         * The remaining operations do nothing and return null or 0.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return "image/jpeg"; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
