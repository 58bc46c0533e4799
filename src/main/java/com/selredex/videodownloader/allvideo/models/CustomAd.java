/*
 * Holds the title, image and package name of one app ad. The fields are package-private and have
 * no setters, so only code in this package or reflection can fill them.
 */
package com.selredex.videodownloader.allvideo.models;

/**
 * One entry of the app's own ads list (androidcustomadsapi.php).
 */
public class CustomAd {
    String title;
    String image;
    String package_name;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getPackage_name() {
        return package_name;
    }
}
