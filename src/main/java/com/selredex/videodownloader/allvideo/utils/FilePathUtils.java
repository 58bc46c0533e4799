/*
 * Tries its three cases in order, and the first that applies decides the result. A Uri fitting
 * none of them, or a content lookup that throws, gives null. The external-storage case is
 * recognised by an authority constant kept in WhatsStatusUtils.
 */
package com.selredex.videodownloader.allvideo.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * Resolves a Uri to a file path: file Uris directly, external-storage documents by their
 * "primary:" document id, other content Uris through their data column. Null when unknown.
 */
public class FilePathUtils {
    public static String getPath(Context context, Uri uri) {
        // A file Uri returns its path without checking that the file exists.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (WhatsStatusUtils.EXTERNAL_STORAGE_PROVIDER_AUTHORITY.equals(uri.getAuthority())) {
            // Document Uris and tree Uris keep the id in different path parts, so the path decides
            // which DocumentsContract reader is used.
            String docId = uri.getPath().contains("/document/")
                    ? DocumentsContract.getDocumentId(uri) : DocumentsContract.getTreeDocumentId(uri);
            // A limit of 2 keeps any later colons in the path part: "primary:A/b:c" gives
            // "primary" and "A/b:c".
            String[] split = docId.split(":", 2);
            if ("primary".equalsIgnoreCase(split[0])) {
                // A bare "primary" id with no colon maps to the storage root itself. Ids for any
                // other volume fall through to null.
                return new File(Environment.getExternalStorageDirectory(), split.length > 1 ? split[1] : "").getPath();
            }
            return null;
        }
        // Reached only for Uris that are neither file Uris nor from the external-storage provider.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // getColumnIndex gives -1 when the provider lacks the data column, and that
                    // case falls through to null.
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
