/*
 * Carries one status file's name, date, type, path, size, destination path, thumbnail and document
 * Uri, and can be passed through a Parcel. writeToParcel and the Parcel constructor handle the six
 * strings and then the Uri in the same order. The thumbnail is never parceled, so a copy rebuilt
 * through CREATOR has a null thumbnail. A further constructor copies every field from a
 * WAStatusModelSDK30 and turns its DocumentFile into a Uri.
 */
package com.selredex.videodownloader.allvideo.models;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class WAStatusModel implements Parcelable {
    /**
     * Static creator required by the Parcelable contract; it rebuilds instances through the
     * protected Parcel constructor and sizes arrays for batch reads.
     */
    public static final Creator<WAStatusModel> CREATOR = new Creator<WAStatusModel>() {
        @Override
        public WAStatusModel createFromParcel(Parcel in) {
            return new WAStatusModel(in);
        }

        @Override
        public WAStatusModel[] newArray(int size) {
            return new WAStatusModel[size];
        }
    };
    /**
     * Empty defaults apply only to new objects; writeString accepts null and readString returns
     * it, so a parceled copy can hold null strings.
     */
    private String mFileName = "";
    private String mDate = "";
    private String mStatusType = "";
    private String mFilePath = "";
    private String mFileSize = "";
    private String mDestPath = "";
    /**
     * transient affects only Java serialization, which this class does not implement; the Parcel
     * methods simply skip this field.
     */
    private transient Bitmap mThumbnail;

    private Uri mDocUri;

    public WAStatusModel() {

    }

    /**
     * Reads in exactly the order writeToParcel writes, so reordering either side shifts every
     * later value into the wrong field.
     */
    protected WAStatusModel(Parcel in) {
        mFileName = in.readString();
        mDate = in.readString();
        mStatusType = in.readString();
        mFilePath = in.readString();
        mFileSize = in.readString();
        mDestPath = in.readString();
        mDocUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public WAStatusModel(WAStatusModelSDK30 obj){
        mFileName = obj.getFileName();
        mDate = obj.getDate();
        mStatusType = obj.getStatusType();
        mFilePath = obj.getFilePath();
        mFileSize = obj.getFileSize();
        mDestPath = obj.getDestPath();
        // Copies the Bitmap reference, so this object and the source share one bitmap.
        mThumbnail = obj.getThumbnail();
        // Throws NullPointerException when the source has no DocumentFile, whether it was never
        // set or it was lost to serialization.
        mDocUri = obj.getmDocumentFile().getUri();
    }

    public Uri getmDocUri() {
        return mDocUri;
    }

    public void setmDocUri(Uri mDocUri) {
        this.mDocUri = mDocUri;
    }

    public String getDestPath() {
        return mDestPath;
    }

    public void setDestPath(String mDestPath) {
        this.mDestPath = mDestPath;
    }

    public String getFileSize() {
        return mFileSize;
    }

    public void setFileSize(String mFileSize) {
        this.mFileSize = mFileSize;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(Bitmap mThumbnail) {
        this.mThumbnail = mThumbnail;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public String getStatusType() {
        return mStatusType;
    }

    public void setStatusType(String mStatusType) {
        this.mStatusType = mStatusType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFileName);
        dest.writeString(mDate);
        dest.writeString(mStatusType);
        dest.writeString(mFilePath);
        dest.writeString(mFileSize);
        dest.writeString(mDestPath);
        // A null Uri can be written here, and it reads back as null in the Parcel constructor.
        dest.writeParcelable(mDocUri, flags);
    }
}
