/*
 * Stand-in for the Facebook URL extractor library (not served): the video found on a page.
 */
package com.ashudevs.facebookurlextractor;

public class FBFile {
    private final String url;

    public FBFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
