/*
 * Plain holder for one video's channel, id, title and 480 thumbnail URL. It has an empty
 * constructor, an all-fields constructor and a getter and setter for each field.
 */
package com.selredex.videodownloader.allvideo.models;

public class DmVideoInfo {
    private String channel;
    private String id;
    private String title;
    /**
     * Only the thumbnail URL defaults to empty; channel, id and title start null under the empty
     * constructor.
     */
    private String thumbnail_480_url = "";


    //constructors
    public DmVideoInfo(){}

    /**
     * Assigns every argument as given, so a null thumbnail argument replaces the empty default
     * with null.
     */
    public DmVideoInfo(String channel, String id, String title, String thumbnail_480_url){
        this.channel = channel;
        this.id = id;
        this.title = title;
        this.thumbnail_480_url = thumbnail_480_url;
    }

    //getters and setters
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail_480_url() {
        return thumbnail_480_url;
    }

    public void setThumbnail_480_url(String thumbnail_480_url) {
        this.thumbnail_480_url = thumbnail_480_url;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
