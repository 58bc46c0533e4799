/*
 * Declares one Retrofit GET that returns a VideoList, with the fields, sort order, page and limit
 * fixed in the path.
 */
package com.selredex.videodownloader.allvideo.interfaces;

import com.selredex.videodownloader.allvideo.models.VideoList;

import retrofit2.Call;
import retrofit2.http.GET;

public interface DmApiInterface {
    @GET("videos?fields=channel,id,title,thumbnail_480_url,&sort=visited&page=1&limit=100")
    Call<VideoList> getVideos();
}
