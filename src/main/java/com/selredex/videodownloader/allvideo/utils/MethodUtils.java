/*
 * Wraps an Activity so screen code reaches these helpers through one object. Each instance keeps
 * only that Activity. Ad calls pass through to the AdMobUtils instance for that activity. Unit ids
 * are taken from the static AdmobAdsAPIController.admobAdsModel when it is set. File helpers read
 * the download folder from SharedPref on every call, so a changed setting applies to the next
 * download without rebuilding anything.
 */
package com.selredex.videodownloader.allvideo.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.selredex.videodownloader.allvideo.SharedPref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Helpers shared by the screens: ads (through AdMobUtils), connectivity, toasts, downloads into
 * the download-folder setting, and file moves.
 */
public class MethodUtils {
    Activity activity;

    public MethodUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds a new instance on every call; no shared instance is kept.
     */
    public static MethodUtils getAdmobInstance(Activity activity) {
        return new MethodUtils(activity);
    }

    public void loadAd() {
        AdMobUtils.getInstance(activity).loadAd();
    }

    public void showInterstitialAd() {
        // Before a backend model is loaded, null is passed as the unit id.
        String unitId = AdmobAdsAPIController.admobAdsModel == null ? null
                : AdmobAdsAPIController.admobAdsModel.getAdmob_interstitial_id();
        // Both callbacks are empty, so a load or a failure here has no effect on the caller.
        AdMobUtils.getInstance(activity).showInterstitialAd("", unitId, new AdMobUtils.AdsCallBack() {
            @Override
            public void onAdLoaded(String adHeader, String adType) {
            }

            @Override
            public void onAdFailedToLoad(String adHeader, String adType) {
            }
        });
    }

    public void bindAdView(AdView adView) {
        // Without a model, the view keeps the unit id it already had.
        if (AdmobAdsAPIController.admobAdsModel != null) {
            adView.setAdUnitId(AdmobAdsAPIController.admobAdsModel.getAdmob_banner_id());
        }
        // Loads with the header "banner" and no callback, so the caller is not told how the load
        // went.
        AdMobUtils.getInstance(activity).loadBannerAd(adView, "banner", null);
    }

    /**
     * Always the fixed standard banner size, whatever the screen width.
     */
    public AdSize getAdSize() {
        return AdSize.BANNER;
    }

    public void checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only a toast results. Nothing is returned, so callers can't branch on the outcome.
        if (info == null || !info.isConnected()) {
            showCustomToast("No internet connection!", Toast.LENGTH_SHORT);
        }
    }

    public void showCustomToast(String message, int duration) {
        Toast.makeText(activity, message, duration).show();
    }

    /**
     * Queues url with the DownloadManager, saved as fileName in the download folder (made when
     * missing), over Wi-Fi only when that setting is on.
     */
    public void startDownload(String url, String fileName) {
        try {
            SharedPref sharedPref = new SharedPref(activity);
            // Read on each call, so the current setting is used.
            File dir = new File(sharedPref.getDownloadPth());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(fileName);
            // The notification shows while running and stays after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationUri(Uri.fromFile(new File(dir, fileName)));
            // When the Wi-Fi-only setting is on, mobile data is excluded. Otherwise the request
            // keeps its default of any network.
            if (sharedPref.getDownloadWifiOnly()) {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            }
            DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);
            // The toast only means the request was queued. The transfer runs later in the system
            // service.
            showCustomToast("Downloading started...", Toast.LENGTH_SHORT);
        } catch (Exception e) {
            // Any exception ends here, such as a non-HTTP scheme rejected by the Request
            // constructor. Nothing is thrown to the caller.
            showCustomToast("Download failed!", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Copies a status (a document or file Uri) into the download folder under fileName.
     */
    public void downloadWhatsFileSDK30(Uri uri, String fileName) {
        File dir = new File(new SharedPref(activity).getDownloadPth());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The copy goes into the same folder setting that startDownload uses.
        File dest = new File(dir, fileName);
        // Both streams close when the block exits, on success or failure.
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            // The scan lets media apps list the copy. Its result is not awaited.
            MediaScannerConnection.scanFile(activity, new String[]{dest.getAbsolutePath()}, null, null);
            showCustomToast("Saved", Toast.LENGTH_SHORT);
        } catch (Exception e) {
            // Failures, including a null stream from openInputStream, show this toast instead of
            // throwing.
            showCustomToast("Error", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Moves file into dir (made when missing): a rename, or a copy and delete across volumes.
     */
    public void moveFile(Context context, File file, File dir) throws IOException {
        // A missing folder that can't be created throws before anything is moved.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Can't create " + dir);
        }
        File dest = new File(dir, file.getName());
        // renameTo fails across volumes, so that case copies the bytes and then deletes the
        // source.
        if (file.renameTo(dest)) {
            return;
        }
        // If the copy throws, the exception propagates and the source file is left where it was.
        try (InputStream in = new java.io.FileInputStream(file); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
        }
        // A failed delete after a full copy leaves the file in both places and throws.
        if (!file.delete()) {
            throw new IOException("Can't delete " + file);
        }
    }

    /**
     * Copies in 8 KiB chunks until end of stream. Neither stream is closed here, so the caller
     * owns both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 only at end of stream. A short read just writes what arrived and loops.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * The user's country as a lower-case ISO code: the network's, else the SIM's, else the locale's.
     */
    public String getCountry() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The network country comes first, then the SIM, then the locale. Each null or empty
        // answer falls through to the next.
        String country = tm == null ? null : tm.getNetworkCountryIso();
        if (country == null || country.isEmpty()) {
            country = tm == null ? null : tm.getSimCountryIso();
        }
        if (country == null || country.isEmpty()) {
            // The locale's country can itself be empty, which gives an empty result rather than
            // null.
            country = Locale.getDefault().getCountry();
        }
        // Lower-cased with ROOT so the device language can't change the letters: "PK" becomes
        // "pk".
        return country.toLowerCase(Locale.ROOT);
    }
}
