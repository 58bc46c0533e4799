/*
 * An immutable pair of a link and a file name. Both are set once in the constructor, only read
 * afterwards, and never checked for null.
 */
package com.selredex.videodownloader.allvideo.models;

/**
 * A media link found in the browser and the file name it will be saved under.
 */
public class Download {
    private String link;
    private String filename;

    public Download(String link, String filename) {
        this.link = link;
        this.filename = filename;
    }

    public String getLink() {
        return link;
    }

    public String getFilename() {
        return filename;
    }
}
