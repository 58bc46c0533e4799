/*
 * Mutable holder for one status file that pairs six strings and a thumbnail with a DocumentFile.
 * WAStatusModel's copy constructor reads every getter here and converts the DocumentFile to its
 * Uri.
 */
package com.selredex.videodownloader.allvideo.models;

import android.graphics.Bitmap;

import androidx.documentfile.provider.DocumentFile;

import java.io.Serializable;

/**
 * Counterpart of WAStatusModel that holds a DocumentFile instead of a Uri. String fields default
 * to empty. Java serialization drops the transient thumbnail and document file.
 */
public class WAStatusModelSDK30 implements Serializable {
    /**
     * Setters accept null, so these empty defaults hold only until a caller overwrites them.
     */
    private String mFileName = "";
    private String mDate = "";
    private String mStatusType = "";
    private String mFilePath = "";
    private String mFileSize = "";
    private String mDestPath = "";
    /**
     * Stored and returned as the same reference, so callers share one Bitmap.
     */
    private transient Bitmap mThumbnail;

    /**
     * Null after deserialization or if never set; WAStatusModel's copy constructor then fails when
     * it calls getUri.
     */
    private transient DocumentFile mDocumentFile;

    /**
     * Unlike the other getters, this one keeps the m prefix, and WAStatusModel calls it by this
     * exact name.
     */
    public DocumentFile getmDocumentFile() {
        return mDocumentFile;
    }

    public void setmDocumentFile(DocumentFile mDocumentFile) {
        this.mDocumentFile = mDocumentFile;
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
}
