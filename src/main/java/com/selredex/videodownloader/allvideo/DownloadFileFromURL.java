/*
 * Downloads the resource named by the first string argument into downloadedfile.mp4, inside a
 * Vidzone folder under the public Downloads directory. It returns that file's path on success or
 * null on failure. The connection is opened first only to read the content length, and a second
 * stream from the same URL does the copy. Each 1024-byte chunk publishes a percentage before it is
 * written, and every run overwrites the same file.
 */
package com.selredex.videodownloader.allvideo;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileFromURL extends AsyncTask<String, String, String> {
    File baseDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    File extractDirectory = new File(baseDirectory,
            "Vidzone");
    public String default_path = extractDirectory.getAbsolutePath();
    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }



    @Override
    protected String doInBackground(String... f_url){
        int count;
        try{
            URL url = new URL(f_url[0]);
            URLConnection conection = url.openConnection();
            conection.connect();

            int lenghtOfFile = conection.getContentLength();

            InputStream input = new BufferedInputStream(url.openStream(),8192);

            // FileOutputStream does not create the Vidzone folder, so it is made first.
            extractDirectory.mkdirs();
            // FileOutputStream truncates any existing file at this path before writing.
            OutputStream output = new FileOutputStream(default_path+"/downloadedfile.mp4");

            byte data[] = new byte[1024];

            long total = 0;

            while((count =input.read(data))!= -1){
                total+=count;
                // For example, 512000 bytes read of a 1024000-byte file gives (512000*100)/1024000
                // = 50. Because total is a long, the multiplication stays in range for large
                // files.
                publishProgress(""+(long)((total*100)/lenghtOfFile));
                output.write(data,0,count);
            }

            output.flush();
            output.close();
            input.close();
            return default_path + "/downloadedfile.mp4";

        }catch(Exception e){
            // Any failure is logged and the task returns null; a finished download returns its path.
            Log.e("Error: ", "" + e);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress){
    }

    @Override
    protected void onPostExecute(String file_url){
        Environment.getExternalStorageDirectory().toString();
    }

}
