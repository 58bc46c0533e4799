/*
 * Reads and writes the app's user settings in one private SharedPreferences file named by
 * PREF_KEY. Each setting is a setter and getter over one key. The setter writes through an editor
 * with commit, and the getter returns a fixed default while the key is unset. Those defaults
 * decide first-run behavior: the demo, ad blocker and history flags start true and the other flags
 * false. The rating starts at 0, the start page comes from a string resource, and both paths fall
 * back to a Vidzone folder in the public Downloads directory.
 */
package com.selredex.videodownloader.allvideo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class SharedPref {


    /**
     * These strings are the key names stored on disk, so renaming one leaves values saved under
     * the old name unreachable.
     */
    String  PREF_DESK_UA="desk_ua";
    String PREF_NIGHT_MODE="night_mode";
    String PREF_ADBLOCKER="adblocker";
    String PREF_DEFUALT_WEB="default_web";
    String PREF_FULL_SCREEN="full_screen";
    String PREF_SAVE_HISTORY="save_history";

    String  PREF_WIFI_DOWNLOAD ="wifi_download";

    String PREF_DOWNLOAD_PATH="download_path";
    String PREF_GALLERY_PATH="gallery_path";

    String PREF_SHOW_DEMO="show_demo";
    String PREF_INAPP="show_inapp";

    String PREF_RATE="rate_app";
    String PREF_RATING="rating";




    String PREF_KEY="pre_key";

    /**
     * Computed once for each instance; this only builds the path and does not create the folder.
     */
    File baseDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    File extractDirectory = new File(baseDirectory,
            "Vidzone");
    public String default_path = extractDirectory.getAbsolutePath();

    SharedPreferences preferences;
    Context context;

    public SharedPref(Context context)
    {
        this.context=context;

        // Every instance of this class, built from any of the app's contexts, opens the same file
        // because the name is fixed.
        preferences=context.getSharedPreferences(PREF_KEY,Context.MODE_PRIVATE);

    }







     public void setRating(int rating)
    {
        SharedPreferences.Editor editor=preferences.edit();

        editor.putInt(PREF_RATING,rating);
        // commit writes to disk on the calling thread before returning, so a new instance created
        // right after reads the updated value.
        editor.commit();

    }

    public int getRating()
    {
       // 0 stands for no stored rating yet.
       return  preferences.getInt(PREF_RATING,0);

    }


    public void setRateApp(Boolean rate)
    {
        SharedPreferences.Editor editor=preferences.edit();

        editor.putBoolean(PREF_RATE,rate);
        editor.commit();

    }

    public Boolean getRateApp()
    {
        return  preferences.getBoolean(PREF_RATE,false);

    }

    public void setInApp(Boolean show)
    {
        SharedPreferences.Editor editor=preferences.edit();

        editor.putBoolean(PREF_INAPP,show);
        editor.commit();

    }

    public Boolean getInApp()
    {
        return  preferences.getBoolean(PREF_INAPP,false);

    }

    public void setShowDemo(Boolean show)
    {
        SharedPreferences.Editor editor=preferences.edit();

        editor.putBoolean(PREF_SHOW_DEMO,show);
        editor.commit();

    }

    public Boolean getShowDemo()
    {
        return  preferences.getBoolean(PREF_SHOW_DEMO,true);

    }

    public void setDesktopUA(Boolean dUA)
    {
        SharedPreferences.Editor editor=preferences.edit();

        editor.putBoolean(PREF_DESK_UA,dUA);
        editor.commit();

    }

    public Boolean getDesktopUA()
    {
        return  preferences.getBoolean(PREF_DESK_UA,false);

    }


    public void setNightMode(Boolean nMode)
    {
        SharedPreferences.Editor editor=preferences.edit();

        editor.putBoolean(PREF_NIGHT_MODE,nMode);
        editor.commit();

    }

    public Boolean getNightMode()
    {
        return  preferences.getBoolean(PREF_NIGHT_MODE,false);

    }

    public void setAddBlocker(Boolean aBlocker)
    {
        SharedPreferences.Editor editor=preferences.edit();

        editor.putBoolean(PREF_ADBLOCKER,aBlocker);
        editor.commit();

    }

    public Boolean getAddBlocker()
    {
        return  preferences.getBoolean(PREF_ADBLOCKER,true);

    }

    public void setFullScreen(Boolean fScreen)
    {
        SharedPreferences.Editor editor=preferences.edit();

        editor.putBoolean(PREF_FULL_SCREEN,fScreen);
        editor.commit();

    }


    public Boolean getFullScreen()
    {
        return  preferences.getBoolean(PREF_FULL_SCREEN,false);

    }



    public void setDefaultWeb(String defaultWEb)
    {
        SharedPreferences.Editor editor=preferences.edit();

        editor.putString(PREF_DEFUALT_WEB,defaultWEb);
        editor.commit();

    }

    public String getDefaultWeb()
    {

        // The default is looked up from resources on every call, so it follows the current
        // configuration until a value is stored.
        return  preferences.getString(PREF_DEFUALT_WEB,context.getString(R.string.default_web_page));

    }


    public void setDownloadPth(String pth)
    {
        SharedPreferences.Editor editor=preferences.edit();

        editor.putString(PREF_DOWNLOAD_PATH,pth);
        editor.commit();

    }

    public String getDownloadPth()
    {


        // A stored string is returned exactly as saved, and nothing checks that the folder still
        // exists.
        return  preferences.getString(PREF_DOWNLOAD_PATH,default_path);

    }


    public void setGalleryPth(String pth)
    {
        SharedPreferences.Editor editor=preferences.edit();

        editor.putString(PREF_GALLERY_PATH,pth);
        editor.commit();

    }

    public String getGalleryPth()
    {


        // Uses the same Vidzone default as the download path, so both point to one folder until
        // either one is set.
        return  preferences.getString(PREF_GALLERY_PATH,default_path);

    }


    public void setSaveHistory(Boolean history)
    {
        SharedPreferences.Editor editor=preferences.edit();

        editor.putBoolean(PREF_SAVE_HISTORY,history);
        editor.commit();

    }

    public Boolean getSaveHistory()
    {


        return  preferences.getBoolean(PREF_SAVE_HISTORY,true);

    }


    public void setWifiDownload(Boolean download)
    {
        SharedPreferences.Editor editor=preferences.edit();

        editor.putBoolean(PREF_WIFI_DOWNLOAD,download);
        editor.commit();

    }

    /**
     * The getter name differs from setWifiDownload, but both use PREF_WIFI_DOWNLOAD.
     */
    public Boolean getDownloadWifiOnly()
    {


        return  preferences.getBoolean(PREF_WIFI_DOWNLOAD,false);

    }




}
