/*
 * Holds the preference key of the remove-ads purchase flag, which every ad class checks before
 * loading or showing.
 */
package com.selredex.videodownloader.allvideo.utils;

public class ConstInApp {
    public static final String IN_APP_NAME_REMOVE_ADS = "ad_free_vidzone";
}
