/*
 * Callback contract that receives a video, image or gif URL, or a failure message.
 */
package com.selredex.videodownloader.allvideo.interfaces;

public interface DownloaderInterface {
    void video(String videoURL);

    void image(String imageURL);

    void gif(String gifURL);

    void onFailed(String msg);
}
