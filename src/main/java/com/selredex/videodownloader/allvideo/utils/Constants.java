/*
 * Builds storage paths once, when the class loads: two status folders under the external storage
 * root, with suffixes taken from WhatsUtils, and a dot-prefixed hidden folder inside the public
 * Downloads directory.
 */
package com.selredex.videodownloader.allvideo.utils;

import android.os.Environment;

import java.io.File;

public class Constants {
    public final static String WHATSAPP_STATUSES_LOC =  Environment.getExternalStorageDirectory().toString() + WhatsUtils.getINSTANCE().getWhatsPath();
    public final static String WA_BUSINESS_STATUSES_LOC =  Environment.getExternalStorageDirectory().toString() + WhatsUtils.getINSTANCE().getWhatsBusiPath();
    public static final String TAG_VIMEO = "tag_vimeo";

    static File baseDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    /**
     * Files resolve under Downloads, and the dot prefix hides the folder from most file browsers
     * and media scanners.
     */
    static File hideDir = new File(baseDirectory, "Vidzone/.vidzonehide/");
    public static final String hideFolderPath = hideDir.getPath();
}
