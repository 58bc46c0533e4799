/*
 * Shows the app's settings screen and applies the stored full-screen choice to its window. The
 * activity applies that choice in onCreate and again in onResume, and it turns the toolbar's up
 * arrow into a back press. The nested fragment inflates the preference XML and sets each item's
 * checked state or summary from SharedPref. It then attaches listeners that either write changes
 * back to SharedPref or open other screens. Destructive actions work on different targets: the
 * cache directory is deleted at once, while cookies and all app data are removed only after a
 * confirmation dialog.
 */
package com.selredex.videodownloader.allvideo.ActivityClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.selredex.videodownloader.allvideo.PlacesDbHelper;
import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.SharedPref;
import com.selredex.videodownloader.allvideo.utils.MethodUtils;

import java.io.File;

/**
 * The activity itself holds no preference items; everything the user sees is the nested fragment
 * placed into the content view.
 */
public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * Assigned in onCreate and read again in onResume, which the lifecycle always runs after
     * onCreate.
     */
    public SharedPref sharedPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Replacing android.R.id.content lets the fragment fill the whole window without a layout
        // file of its own.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new MainPreferenceFragment())
                .commit();

        sharedPref = new SharedPref(this);
        Boolean isFullScreen = sharedPref.getFullScreen();
        updateFullScreen(isFullScreen);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the stored choice each time the activity comes back to the foreground, so the
        // window again matches the preference after other screens were shown.
        Boolean isFullScreen = sharedPref.getFullScreen();
        updateFullScreen(isFullScreen);
    }

    /**
     * Reads the current system UI bits and writes new ones only when they differ from the
     * requested state. For example, if only FULLSCREEN is set and full screen is requested, the
     * masked value does not equal immersiveFlags, so all three flags are written. Turning the mode
     * off writes SYSTEM_UI_FLAG_VISIBLE, which clears every visibility bit, not just these three.
     */
    private void updateFullScreen(Boolean isFullScreen) {
        try {
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
            int immersiveFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            // Only counts as immersive when all three bits are present; any partial set counts as
            // not immersive.
            boolean isImmersiveModeEnabled = ((uiOptions & immersiveFlags) == immersiveFlags);
            // Comparing with the Boolean unboxes it, so a null argument throws
            // NullPointerException. The empty catch swallows that and leaves the window unchanged.
            if (isImmersiveModeEnabled != isFullScreen) {
                int flags = (isFullScreen ? immersiveFlags : View.SYSTEM_UI_FLAG_VISIBLE);
                getWindow().getDecorView().setSystemUiVisibility(flags);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves exactly like the back key, and the item is still passed on to
            // super, whose result is returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a device and app info footer and opens a chooser of email apps with it prefilled. If
     * the version lookup fails, the body stays empty and the email carries no footer. Failures
     * while starting the chooser are swallowed with no message to the user.
     */
    public static void sendFeedback(Context context) {
        String body = "";
        try {
            // The version name is held in body only briefly, then placed inside the footer built
            // on the next line.
            body = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            body = "\n\n-----------------------------\nPlease don't remove this information\n Device OS: Android \n Device OS version: " +
                    Build.VERSION.RELEASE + "\n App Version: " + body + "\n Device Brand: " + Build.BRAND +
                    "\n Device Model: " + Build.MODEL + "\n Device Manufacturer: " + Build.MANUFACTURER + "\n\nType here...";
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email.
            sendIntent.setType("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@appmaker.example"});
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Query from video downloader app");
            sendIntent.putExtra(Intent.EXTRA_TEXT, body);
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.choose_email_client)));
        } catch (Exception e) {
        }
    }

    /**
     * A public static nested class, so the framework can recreate the fragment without an instance
     * of the outer activity.
     */
    public static class MainPreferenceFragment extends PreferenceFragment {
        /**
         * Matched against requestCode in onActivityResult to recognise a folder-pick result.
         */
        int PICKFOLDER_REQUEST_CODE = 15;
        Preference pickDownloadPathPref;
        /**
         * Opened in onCreate and closed in onDestroy, so it stays open for the fragment's whole
         * lifetime.
         */
        SQLiteDatabase placesDb;
        SharedPref sharedPref;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before the findPreference lookups below, which return null for keys not yet
            // inflated.
            addPreferencesFromResource(R.xml.pref_main);
            sharedPref = new SharedPref(getActivity());
            PlacesDbHelper dbHelper = new PlacesDbHelper(getActivity());
            placesDb = dbHelper.getWritableDatabase();
            showInterstitial();
            new MethodUtils(getActivity()).checkInternetConnection();

            // Keys come from string resources, and the casts assume the XML declares matching
            // preference types; a mismatch throws ClassCastException here.
            EditTextPreference defaultWeb = (EditTextPreference) findPreference(getString(R.string.key_home_page));
            CheckBoxPreference full_screen = (CheckBoxPreference) findPreference(getString(R.string.key_full_screen));
            CheckBoxPreference desktop_ua = (CheckBoxPreference) findPreference(getString(R.string.key_desktop_ua));
            pickDownloadPathPref = findPreference(getString(R.string.key_download_path));
            Preference privacy = findPreference(getString(R.string.key_privacy_policy));
            Preference feedback = findPreference(getString(R.string.key_send_feedback));
            Preference help = findPreference(getString(R.string.key_help));
            Preference deleteHistory = findPreference(getString(R.string.key_clear_history));
            Preference deleteData = findPreference(getString(R.string.key_delete_data));
            Preference deleteCache = findPreference(getString(R.string.key_clear_cache));
            Preference deleteCookies = findPreference(getString(R.string.key_clear_cookies));
            Preference deleteBookmarks = findPreference(getString(R.string.key_delete_bookmark));
            SwitchPreference saveHisPref = (SwitchPreference) findPreference(getString(R.string.key_save_history));
            SwitchPreference blockAds = (SwitchPreference) findPreference(getString(R.string.key_block_ads));
            SwitchPreference wifiDownload = (SwitchPreference) findPreference(getString(R.string.key_wifi_download));
            SwitchPreference nightMode = (SwitchPreference) findPreference(getString(R.string.key_night_mode));
            Preference moreApps = findPreference(getString(R.string.key_more_apps));
            Preference versionName = findPreference("key_version_name");
            // A fixed string, unlike sendFeedback, which reads the version from the package
            // manager.
            versionName.setSummary("1.4.7");

            // Displayed values are seeded from SharedPref, so the screen reflects what SharedPref
            // stores rather than only what the preference framework saved.
            pickDownloadPathPref.setSummary(sharedPref.getDownloadPth());
            nightMode.setChecked(sharedPref.getNightMode());
            defaultWeb.setSummary(sharedPref.getDefaultWeb());
            full_screen.setChecked(sharedPref.getFullScreen());
            desktop_ua.setChecked(sharedPref.getDesktopUA());
            saveHisPref.setChecked(sharedPref.getSaveHistory());
            blockAds.setChecked(sharedPref.getAddBlocker());
            wifiDownload.setChecked(sharedPref.getDownloadWifiOnly());


            help.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), IntroActivity.class);
                    // The "main" extra marks that IntroActivity was opened from settings rather
                    // than at launch.
                    intent.putExtra("main", true);
                    startActivity(intent);
                    return true;
                }
            });

            moreApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), AdsActivity.class);
                    startActivity(intent);
                    return true;
                }
            });


            // Each toggle listener mirrors the new value into SharedPref and returns true.
            // Returning true makes the framework accept the change and also save it to its own
            // preference store.
            wifiDownload.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    wifiDownload.setChecked((Boolean) newValue);
                    sharedPref.setWifiDownload((Boolean) newValue);

                    return true;
                }
            });

            saveHisPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    saveHisPref.setChecked((Boolean) newValue);
                    sharedPref.setSaveHistory((Boolean) newValue);
                    return true;
                }
            });
            nightMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    nightMode.setChecked((Boolean) newValue);
                    sharedPref.setNightMode((Boolean) newValue);
                    Toast.makeText(getActivity(), "Night mode " + (((Boolean) newValue) ? "enabled" : "disabled"), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            blockAds.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    blockAds.setChecked((Boolean) newValue);
                    sharedPref.setAddBlocker((Boolean) newValue);
                    Toast.makeText(getActivity(), "Ad Blocker " + (((Boolean) newValue) ? "enabled" : "disabled"), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            desktop_ua.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    desktop_ua.setChecked((Boolean) newValue);
                    sharedPref.setDesktopUA((Boolean) newValue);
                    // A static flag on MainActivity is raised on every change, whether the option
                    // is turned on or off.
                    MainActivity.isDesktopUATemp = true;
                    return true;
                }
            });

            full_screen.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The value is stored first and then applied to the hosting window at once, so
                    // the change shows without waiting for the next onResume.
                    sharedPref.setFullScreen((Boolean) newValue);
                    full_screen.setChecked((Boolean) newValue);

                    updateFullScreen((Boolean) newValue);
                    return true;
                }
            });


            defaultWeb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // For an EditTextPreference, newValue is the edited text; the summary is
                    // updated so the new value shows on the row.
                    sharedPref.setDefaultWeb(newValue.toString());
                    preference.setSummary(newValue.toString());
                    return true;
                }
            });

            deleteBookmarks.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    MethodUtils.getAdmobInstance(getActivity()).loadAd();
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    // History and bookmarks open the same HistoryActivity, told apart only by the
                    // "activity" extra ("bookmark" here, "history" below).
                    intent.putExtra("activity", "bookmark");
                    startActivity(intent);
                    return true;
                }
            });

            deleteCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Clears the cache immediately with no confirmation, unlike cookies and app
                    // data, which ask first.
                    deleteCache(getActivity());
                    return true;
                }
            });

            deleteData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    deleteDataDir(getActivity());
                    return true;
                }
            });

            deleteHistory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    MethodUtils.getAdmobInstance(getActivity()).loadAd();
                    Intent intent = new Intent(getActivity(), HistoryActivity.class);
                    intent.putExtra("activity", "history");
                    startActivity(intent);
                    return true;
                }
            });

            deleteCookies.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    deleteCookies();
                    return true;
                }
            });

            feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    sendFeedback(getActivity());
                    return true;
                }
            });

            privacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
                    startActivity(intent);
                    return true;
                }
            });

        }

        @Override
        public void onDestroy() {
            // The database is closed before super.onDestroy, so it is released while the fragment
            // is still intact.
            placesDb.close();
            super.onDestroy();
        }

        /**
         * Wraps the ad call so that any exception from it cannot abort fragment creation.
         */
        private void showInterstitial() {
            try {
                new MethodUtils(getActivity()).showInterstitialAd();
            } catch (Exception e) {

            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Requires both the folder-pick request code and RESULT_OK; cancelled or other results
            // fall through to super unchanged.
            if (requestCode == PICKFOLDER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                // The picked path is read from the "data" extra and a separator is appended. For
                // example, "/storage/emulated/0/Videos" is stored as
                // "/storage/emulated/0/Videos/".
                String folderPath = data.getExtras().getString("data") + "/";
                pickDownloadPathPref.setSummary(folderPath);
                sharedPref.setDownloadPth(folderPath);
                Toast.makeText(getActivity(), "Path selected: " + folderPath, Toast.LENGTH_SHORT).show();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * Asks before deleting, because cookie removal cannot be undone; Cancel only dismisses the
         * dialog.
         */
        private void deleteCookies() {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Delete All Cookies?")
                    .setMessage("This action cannot be undone.")
                    .setNegativeButton("Cancel", (dialog, which) -> {
                    })
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @SuppressWarnings("deprecation")
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                // From Lollipop on, all cookies are removed through CookieManager
                                // and flush writes the change to storage. Older versions need
                                // CookieSyncManager started around the removal and synced
                                // afterwards so the deletion persists.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    CookieManager.getInstance().removeAllCookies(null);
                                    CookieManager.getInstance().flush();
                                } else {
                                    CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(getActivity());
                                    cookieSyncMngr.startSync();
                                    CookieManager cookieManager = CookieManager.getInstance();
                                    cookieManager.removeAllCookie();
                                    cookieManager.removeSessionCookie();
                                    cookieSyncMngr.stopSync();
                                    cookieSyncMngr.sync();
                                }
                                Toast.makeText(getActivity(), "Cleared.", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    }).show();
        }

        /**
         * Deletes the whole cache directory, including the directory itself. The toast appears
         * only when every entry was removed; a partial failure shows nothing. Exceptions are
         * printed, not shown.
         */
        public void deleteCache(Context context) {
            try {
                File dir = context.getCacheDir();
                boolean success = deleteDir(dir);
                if (success) {
                    Toast.makeText(context, "Cleared.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only shows the confirmation dialog; the wipe itself runs in deleteAppData when Delete is
         * pressed.
         */
        public void deleteDataDir(Context context) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Delete Data Directory?")
                    .setMessage("Warning! This action cannot be undone. Your app will be reset & closed.")
                    .setNegativeButton("Cancel", (dialog, which) -> {
                    })
                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            deleteAppData();
                        }
                    }).show();
        }

        /**
         * Runs the package manager's clear command on this app's own package through Runtime.exec,
         * which removes all of its data. As the dialog warns, the app is then reset and closed.
         * Failures to start the command are only printed.
         */
        private void deleteAppData() {
            try {
                String packageName = getActivity().getPackageName();
                Runtime runtime = Runtime.getRuntime();
                // clearing app data
                String cmd = "pm clear " + packageName;
                runtime.exec(cmd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Deletes depth-first, because File.delete fails on a non-empty directory. For a tree
         * cache/a/b.txt it deletes b.txt, then a, then cache. It stops at the first failed delete
         * and leaves the rest in place. It returns false for null or for a path that is neither a
         * file nor a directory.
         */
        public boolean deleteDir(File dir) {
            if (dir != null && dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
                return dir.delete();
            } else if (dir != null && dir.isFile()) {
                return dir.delete();
            } else {
                return false;
            }
        }


        /**
         * Same check as the activity's version, but it acts on the hosting activity's window. If
         * the fragment is detached, getActivity returns null and the resulting exception is
         * swallowed.
         */
        public void updateFullScreen(Boolean isFullScreen) {
            try {
                int uiOptions = getActivity().getWindow().getDecorView().getSystemUiVisibility();
                int immersiveFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                boolean isImmersiveModeEnabled = ((uiOptions & immersiveFlags) == immersiveFlags);
                if (isImmersiveModeEnabled != isFullScreen) {
                    int flags = (isFullScreen ? immersiveFlags : View.SYSTEM_UI_FLAG_VISIBLE);
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(flags);
                }
            } catch (Exception e) {

            }
        }

    }
}
