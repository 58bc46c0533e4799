/*
 * Gson maps the JSON key "list" onto videosList. The getter returns that list itself, which stays
 * null when the key is absent.
 */
package com.selredex.videodownloader.allvideo.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of Dailymotion's video list response; its "list" holds the videos.
 */
public class VideoList {
    @SerializedName("list")
    private List<DmVideoInfo> videosList;

    public List<DmVideoInfo> getVideosList() {
        return videosList;
    }
}
