/*
 * Stand-in for the maker's video trimmer library (not available): its Uri-to-path helper,
 * which hands on to the app's own FilePathUtils.
 */
package com.vidzone.video_trimmer_library.utils;

import android.content.Context;
import android.net.Uri;

import com.selredex.videodownloader.allvideo.utils.FilePathUtils;

public class FileUtils {
    public String getPath(Context context, Uri uri) {
        return FilePathUtils.getPath(context, uri);
    }
}
