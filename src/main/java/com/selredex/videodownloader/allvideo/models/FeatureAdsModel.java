/*
 * Holds a banner's target link, ad type, button text and image URL. The fields are package-private
 * without setters, so the object is read-only to other packages.
 */
package com.selredex.videodownloader.allvideo.models;

/**
 * One feature banner (androidfeatureadsapi.php); ad_type "pk" marks a local ad.
 */
public class FeatureAdsModel {
    String link;
    String ad_type;
    String btn_txt;
    String image;

    public String getLink() {
        return link;
    }

    public String getAd_type() {
        return ad_type;
    }

    public String getBtn_txt() {
        return btn_txt;
    }

    public String getImage() {
        return image;
    }
}
