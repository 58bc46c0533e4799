/*
 * Holds four ad unit identifier strings. It has a no-argument constructor, a constructor that
 * fills all four in order, and a getter and setter for each field.
 */
package com.selredex.videodownloader.allvideo.models;

public class AdmobAdsModel {
    /**
     * Fields are package-private and have no defaults, so each stays null until a constructor or
     * setter assigns it.
     */
    String admob_banner_id;
    String admob_interstitial_id;
    String admob_native_banner_id;
    String admob_app_open_id;

    /**
     * Leaves every field null; callers must set each one before reading it.
     */
    public AdmobAdsModel() {

    }

    /**
     * Arguments go in the order banner, interstitial, native banner, app open. All four are
     * Strings, so swapping two of them still compiles.
     */
    public AdmobAdsModel(String admob_banner_id, String admob_interstitial_id, String admob_native_banner_id, String admob_app_open_id) {
        this.admob_banner_id = admob_banner_id;
        this.admob_interstitial_id = admob_interstitial_id;
        this.admob_native_banner_id = admob_native_banner_id;
        this.admob_app_open_id = admob_app_open_id;
    }

    public String getAdmob_banner_id() {
        return admob_banner_id;
    }

    public void setAdmob_banner_id(String admob_banner_id) {
        this.admob_banner_id = admob_banner_id;
    }

    public String getAdmob_interstitial_id() {
        return admob_interstitial_id;
    }

    public void setAdmob_interstitial_id(String admob_interstitial_id) {
        this.admob_interstitial_id = admob_interstitial_id;
    }

    public String getAdmob_native_banner_id() {
        return admob_native_banner_id;
    }

    public void setAdmob_native_banner_id(String admob_native_banner_id) {
        this.admob_native_banner_id = admob_native_banner_id;
    }

    public String getAdmob_app_open_id() {
        return admob_app_open_id;
    }

    public void setAdmob_app_open_id(String admob_app_open_id) {
        this.admob_app_open_id = admob_app_open_id;
    }
}
