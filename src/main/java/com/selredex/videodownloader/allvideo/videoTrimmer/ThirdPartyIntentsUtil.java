/*
 * Looks up a Uri's MIME type by its scheme. Only content Uris ask a provider. Every other Uri is
 * judged from its text alone, with no file access.
 */
package com.selredex.videodownloader.allvideo.videoTrimmer;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public class ThirdPartyIntentsUtil {
    /**
     * The content resolver's type for content Uris, else the type of the file extension; null
     * when unknown.
     */
    public static String getMimeType(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        // Works on the Uri text only: a name ending in ".MP4" gives "MP4", which is lower-cased to
        // "mp4" before the lookup. An unknown or empty extension gives null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }
}
