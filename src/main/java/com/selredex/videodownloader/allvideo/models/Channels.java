/*
 * A Parcelable holder of a channel id, a display name and a refresh flag. The Parcel constructor
 * and writeToParcel must keep the same order (id, name, flag byte). Android rebuilds the object
 * through CREATOR, so any new field has to be added in both places at the same position.
 */
package com.selredex.videodownloader.allvideo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Dailymotion channel: its id in the API, the name shown, and whether its videos are to be
 * shuffled at the next bind (true until a row has done so).
 */
public class Channels implements Parcelable {
    public static final Creator<Channels> CREATOR = new Creator<Channels>() {
        @Override
        public Channels createFromParcel(Parcel in) {
            return new Channels(in);
        }

        @Override
        public Channels[] newArray(int size) {
            return new Channels[size];
        }
    };
    private String channelId;
    private String name;
    /**
     * Starts true for objects built from id and name. Only setRefresh or the parcel path can make
     * it false.
     */
    private boolean refresh = true;

    public Channels(String channelId, String name) {
        this.channelId = channelId;
        this.name = name;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Changing one side alone shifts every
     * later field.
     */
    protected Channels(Parcel in) {
        channelId = in.readString();
        name = in.readString();
        // Any non-zero byte reads back as true.
        refresh = in.readByte() != 0;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getName() {
        return name;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeString(name);
        // The flag travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (refresh ? 1 : 0));
    }
}
