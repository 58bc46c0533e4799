/*
 * Loads one frame of a video off the main thread and shows it in an ImageView. The background step
 * calls the static frame extractor, which opens the path with MediaMetadataRetriever, takes one
 * frame and releases the retriever afterwards. Any failure there is wrapped in a Throwable, which
 * the background step catches and turns into a null result. The UI step sets the bitmap only when
 * it is non-null, so a failed extraction leaves the view unchanged.
 */
package com.selredex.videodownloader.allvideo;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class BitmapLoadTask extends AsyncTask<Void,Void, Bitmap> {


    private String url;
    private ImageView imageView;
    private HttpURLConnection connection;
    public BitmapLoadTask(String imgurl,ImageView imageView){
        this.url=imgurl;
        this.imageView=imageView;
    }
    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap mbitmap;
        try {
            // Both catch blocks below fall through to the null return, so onPostExecute gets a
            // null bitmap instead of an exception.
            mbitmap=retriveVideoFrameFromVideo(url);
            return mbitmap;

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);

        // A null bitmap means extraction failed, and skipping it keeps whatever image the view
        // already showed.
        if(bitmap!=null) {
            try{

                imageView.setImageBitmap(bitmap);



            }catch (Exception e){


            }



        }


    }
    public static Bitmap retriveVideoFrameFromVideo(String videoPath)
            throws Throwable
    {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try
        {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // The overload that takes a header map is the one that accepts a network URI as well
            // as a file path; the empty map adds no headers.
            mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            // With no time argument, the retriever picks the frame itself. The result may be null,
            // and that null passes through to the caller.
            bitmap = mediaMetadataRetriever.getFrameAtTime();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)"+ e.getMessage());

        }
        finally
        {
            // Release runs on both success and failure; the null check covers a constructor that
            // threw before the variable was assigned.
            if (mediaMetadataRetriever != null)
            {
                try
                {
                    mediaMetadataRetriever.release();
                }
                catch (Exception ignored)
                {
                    // a failed release does not affect the result
                }
            }
        }
        return bitmap;
    }

}
