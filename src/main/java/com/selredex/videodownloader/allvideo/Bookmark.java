package com.selredex.videodownloader.allvideo;

/**
 * A row of the history or bookmarks table: its url, title and id.
 */
public class Bookmark {
    private String url;
    private String title;
    private int rowid;

    public Bookmark(String url, String title, int rowid) {
        this.url = url;
        this.title = title;
        this.rowid = rowid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRowid() {
        return rowid;
    }
}
