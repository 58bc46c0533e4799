/*
 * An immutable pair of a video URL and a Bitmap. The bitmap is held by reference, so recycling it
 * elsewhere also affects this object.
 */
package com.selredex.videodownloader.allvideo.models;

import android.graphics.Bitmap;

/**
 * A Facebook video link with its preview frame.
 */
public class FbVideoModel {
    private String url;
    private Bitmap bitmap;

    public FbVideoModel(String url, Bitmap bitmap) {
        this.url = url;
        this.bitmap = bitmap;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
