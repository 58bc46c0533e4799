/*
 * Helpers for a status-media viewer: file-size and relative-time formatting, MIME lookup by
 * extension, and the status folder paths, chosen by Android version. One lazily created instance
 * also holds multi-select state, a flag plus a set of chosen paths that callers read and replace.
 */
package com.selredex.videodownloader.allvideo.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.webkit.MimeTypeMap;

import com.selredex.videodownloader.allvideo.R;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class WhatsUtils {

    private static WhatsUtils INSTANCE;

    public boolean isMultiMode = false;
    private Set<String> paths = new HashSet<>();

    public static String getMimeType(File file) {
        Uri uri = Uri.fromFile(file);
        // The extension comes from the file URI string, so an unknown extension makes the lookup
        // return null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static String getHumanReadableSize(long size, Context context) {
        if (context == null) {
            return "";
        }
        // Units step by powers of 1024; 1536 bytes fails this check, passes the next, and is
        // formatted as 1.5 with the KiB string.
        if (size < 1024)
            return String.format(context.getString(R.string.app_size_b), (double) size);
        if (size < Math.pow(1024, 2))
            return String.format(context.getString(R.string.app_size_kib), (double) size / 1024);
        if (size < Math.pow(1024, 3))
            return String.format(context.getString(R.string.app_size_mib), (double) size / (Math.pow(1024, 2)));
        return String.format(context.getString(R.string.app_size_gib), (double) size / (Math.pow(1024, 3)));
    }

    public static String getTimeAgo(long time) {
        // A resolution of 60000 ms reports spans no finer than minutes.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), 60000).toString();
    }


    public String getWhatsPath() {
        // From Android Q the folder sits under Android/media in the package directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses/";
        } else {
            return "/WhatsApp/Media/.Statuses/";
        }
    }


    public String getWhatsBusiPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses/";
        } else {
            return "/WhatsApp Business/Media/.Statuses/";
        }
    }


    /**
     * The first call creates the instance and later calls return it, so selection state is shared.
     */
    public static WhatsUtils getINSTANCE() {

        if (INSTANCE == null) {
            INSTANCE = new WhatsUtils();
        }
        return INSTANCE;
    }

    private WhatsUtils() {

    }

    public Set<String> getSelectedPaths() {
        return paths;
    }

    public void setSelectedPaths(Set<String> paths) {
        // Keeps the given reference without copying, so later edits to that set show through
        // getSelectedPaths.
        this.paths = paths;
    }

}
