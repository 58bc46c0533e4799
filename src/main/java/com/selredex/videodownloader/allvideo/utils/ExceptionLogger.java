/*
 * Writes any throwable with its stack trace to the Android log, at error level under one fixed
 * tag.
 */
package com.selredex.videodownloader.allvideo.utils;

import android.util.Log;

public class ExceptionLogger {
    public static void logException(Throwable e) {
        Log.e("ExceptionLogger", "Uncaught exception", e);
    }
}
