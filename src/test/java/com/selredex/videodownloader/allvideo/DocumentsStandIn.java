/*
 * Serves the external-storage documents authority inside Robolectric by mapping document and tree
 * ids straight onto files under the external storage directory. install must run before the code
 * under test resolves that authority or lists storage volumes, because it both creates the
 * provider and adds a primary, emulated, mounted volume to the shadow StorageManager. query,
 * getType and openFile all find their file through file(uri), and query builds its rows with
 * addRow, so ids round-trip: a row's id put back into a document uri reaches the same file.
 * insert, delete and update change nothing.
 */
package com.selredex.videodownloader.allvideo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Test-only stand-in for the device's external-storage documents provider: documents
 * "primary:<path>" are the files under Environment.getExternalStorageDirectory().
 */
public class DocumentsStandIn extends ContentProvider {
    /**
     * Projection used when a caller passes null; addRow fills these same columns by name.
     */
    private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_SIZE, Document.COLUMN_FLAGS};

    /** Registers the provider and the device's primary storage volume. */
    public static void install() {
        // Registers under the platform's external-storage documents authority, so document and
        // tree uris built for it are answered by this class.
        Robolectric.buildContentProvider(DocumentsStandIn.class).create("com.android.externalstorage.documents");
        // Without this volume the shadow StorageManager would list no primary storage for the app
        // to resolve.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(), "Internal storage",
                        Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
    }

    /**
     * Document uris contain "/document/" and carry their own id; a bare tree uri falls back to the
     * tree's id. Everything up to the first ':' is dropped, so "primary:Download/a.mp4" becomes
     * Download/a.mp4 under external storage. An id with no ':' gives indexOf -1, and substring(0)
     * keeps the whole id.
     */
    private static File file(Uri uri) {
        String id = uri.getPath().contains("/document/")
                ? DocumentsContract.getDocumentId(uri) : DocumentsContract.getTreeDocumentId(uri);
        return new File(Environment.getExternalStorageDirectory(), id.substring(id.indexOf(':') + 1));
    }

    /**
     * Directories report the documents directory type; files with no extension, or one MimeTypeMap
     * doesn't know, fall back to application/octet-stream.
     */
    private static String type(File file) {
        if (file.isDirectory()) return Document.MIME_TYPE_DIR;
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        return type == null ? "application/octet-stream" : type;
    }

    private static void addRow(MatrixCursor cursor, File file) {
        // Builds the id back from the path relative to external storage, the inverse of file(uri);
        // the storage root itself yields an empty relative path, so its id is just "primary:".
        String id = "primary:" + Environment.getExternalStorageDirectory().toPath().relativize(file.toPath());
        // Flags of 0 advertise no write, delete or rename support. Columns missing from the
        // caller's projection are skipped by the row builder.
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, type(file)).add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                .add(Document.COLUMN_SIZE, file.length()).add(Document.COLUMN_FLAGS, 0);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, selection arguments and sort order are ignored; every query is answered from
        // the file system alone.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        File file = file(uri);
        // A children uri lists the folder's direct entries in listFiles order; any other uri
        // yields one row for the file itself.
        if (uri.getPath().endsWith("/children")) {
            File[] children = file.listFiles();
            // listFiles returns null for a missing path or a plain file, which leaves the cursor
            // empty rather than failing.
            if (children != null) {
                for (File child : children) addRow(cursor, child);
            }
        } else {
            addRow(cursor, file);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return type(file(uri));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns modes such as "r" or "rw" into open flags; a missing file throws
        // FileNotFoundException to the caller.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
