/*
 * Shows saved status media in two tabs, images and videos, each a WhatsStatusFragment for the
 * Constants.WHATSAPP_STATUSES_LOC location. onCreate sets up the tabs and a clickable permission
 * message, then calls openFolder. On Android 11 and later, openFolder either finds access already
 * granted or launches the system folder picker. The picker's result reaches onActivityResult,
 * which persists the grant and rechecks, calling openFolder again if access still fails. The pager
 * is attached only through setUpViewPager, which also needs the storage permission on Android 6
 * and later, so the tabs stay empty until both checks pass.
 */
package com.selredex.videodownloader.allvideo.ActivityClasses;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.fragments.WhatsStatusFragment;
import com.selredex.videodownloader.allvideo.utils.Constants;
import com.selredex.videodownloader.allvideo.utils.MethodUtils;
import com.selredex.videodownloader.allvideo.utils.WhatsStatusUtils;

import java.util.List;

public class WhatsActivity extends AppCompatActivity {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private WhatsPagerAdapter whatsPagerAdapter;
    /**
     * Visible only while the Android 11+ folder grant is missing; its link span lets the user
     * reopen the picker.
     */
    TextView sdk30PermissionsMsg;
    /**
     * Lets onActivityResult pick out the folder picker's result; WhatsBusinessActivity uses 22 for
     * the same role.
     */
    private final int OPEN_FOLDER_REQUEST_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mViewPager = findViewById(R.id.viewpager);
        mTabLayout = findViewById(R.id.tabLayout);
        sdk30PermissionsMsg = findViewById(R.id.sdk30PermissionsMsg);
        mTabLayout.setSelectedTabIndicatorColor(Color.parseColor("#D10505"));
        mTabLayout.setTabTextColors(Color.parseColor("#7C000000"), Color.parseColor("#D10505"));
        whatsPagerAdapter = new WhatsPagerAdapter(getSupportFragmentManager());
        // Html.fromHtml removes the resource's markup before the span is set, so the 18-character
        // offset counts visible characters, and the text must be at least 18 characters long or
        // setSpan throws.
        SpannableString ss = new SpannableString(Html.fromHtml(getString(R.string.sdk30PermissionsMsg)));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openFolder();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        // The last 18 characters of the message act as the link that re-opens the folder picker
        ss.setSpan(clickableSpan, ss.length() - 18, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sdk30PermissionsMsg.setText(ss);
        sdk30PermissionsMsg.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps the link from flashing a background colour when tapped.
        sdk30PermissionsMsg.setHighlightColor(Color.TRANSPARENT);
        // Runs the access check at every creation, so a grant persisted earlier skips the picker
        // and shows the tabs at once.
        openFolder();
    }



    /**
     * Any exception from the ad call is caught and dropped, so showing the statuses does not
     * depend on the ad.
     */
    private void showInterstital() {
        try {
            new MethodUtils(this).showInterstitialAd();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.whats_demo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the demo entry is consumed; any other item returns false and is left to default
        // handling.
        int id = item.getItemId();
        if (id == R.id.id_demo) {
            HowToUse();
            return true;
        }
        return false;
    }

    /**
     * Pages are created by position: 0 gives the image page and any other position the video page,
     * while getCount keeps positions to 0 and 1.
     */
    public class WhatsPagerAdapter extends FragmentPagerAdapter {

        public WhatsPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                fragment = WhatsStatusFragment.newInstance(Constants.WHATSAPP_STATUSES_LOC, "pic");
            } else {
                fragment = WhatsStatusFragment.newInstance(Constants.WHATSAPP_STATUSES_LOC, "video");
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            if (position == 0) {
                title = "Images";
            } else {
                title = "Videos";
            }
            return title;
        }
    }

    /**
     * When WRITE_EXTERNAL_STORAGE is not granted on Android 6+, only a toast is shown and the
     * pager keeps no adapter; this method does not request the permission.
     */
    private void setUpViewPager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Please allow the storage permission!", Toast.LENGTH_SHORT).show();
            } else {
                mViewPager.setAdapter(whatsPagerAdapter);
                mTabLayout.setupWithViewPager(mViewPager);
            }
        } else {
            mViewPager.setAdapter(whatsPagerAdapter);
            mTabLayout.setupWithViewPager(mViewPager);
        }
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then an ad is loaded through the instance from
        // MethodUtils.getAdmobInstance.
        super.onBackPressed();
        MethodUtils.getAdmobInstance(this).loadAd();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the Up arrow through onBackPressed so both ways out load the ad.
        onBackPressed();
        return true;
    }

    /**
     * Builds a help dialog from the whats_demo layout; tapping its openTxt line dismisses the
     * dialog and launches the app whose package is named below.
     */
    private void HowToUse() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.whats_demo, null);
        builder.setView(v);
        builder.setTitle("How to use?");
        final TextView openTxt = v.findViewById(R.id.openTxt);
        openTxt.setText(Html.fromHtml(getString(R.string.open_whatsapp)));
        builder.setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        openTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                try {
                    Intent intent = new Intent();
                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // entry; startActivity then throws and the catch shows the "Not installed!"
                    // toast.
                    intent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(WhatsActivity.this, "Not installed!", Toast.LENGTH_SHORT).show();

                }

            }
        });
    }

    /**
     * Lists every launcher activity and compares each label with appName by equals, starting the
     * first match's package; when nothing matches, it throws IllegalArgumentException instead of
     * returning.
     */
    public void runApp(final String appName) throws IllegalArgumentException {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> packages = this.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : packages) {
            final CharSequence title = info.loadLabel(this.getPackageManager());
            if (title.equals(appName)) {
                intent = this.getPackageManager().getLaunchIntentForPackage(
                        info.activityInfo.applicationInfo.packageName);
                this.startActivity(intent);
                return;
            }
        }
        throw new IllegalArgumentException("Application not found!");
    }

    // On Android 11+ the statuses folder is reached through a persisted document tree grant
    private void openFolder() {
        // With a grant present, the message is hidden, the pager set up and an interstitial shown;
        // below Android 11 the same steps run with no folder check at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (WhatsStatusUtils.Companion.checkIfGotWAAccess(WhatsActivity.this)) {
                sdk30PermissionsMsg.setVisibility(View.INVISIBLE);
                setUpViewPager();
                showInterstital();
            } else {
                sdk30PermissionsMsg.setVisibility(View.VISIBLE);
                StorageManager sm = (StorageManager) getSystemService(STORAGE_SERVICE);
                StorageVolume volume = sm.getPrimaryStorageVolume();
                Intent intent = volume.createOpenDocumentTreeIntent();
                Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
                // The primary volume's tree intent starts with an initial URI at the volume root;
                // swapping /root/ for /document/ and appending the encoded statuses path makes the
                // picker open at that folder instead.
                String scheme = uri.toString();
                scheme = scheme.replace("/root/", "/document/");
                scheme += "%3AWhatsApp%2FMedia%2F.Statuses";
                Uri uri2 = Uri.parse(scheme);
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri2);
                // The chosen tree comes back to onActivityResult under OPEN_FOLDER_REQUEST_CODE,
                // while the toast explains what to grant.
                startActivityForResult(intent, OPEN_FOLDER_REQUEST_CODE);
                Toast.makeText(this, getString(R.string.sdk30GrantPermissionMsg), Toast.LENGTH_LONG).show();
            }
        } else {
            setUpViewPager();
            showInterstital();
        }
    }
    private boolean isUriWritePermission(String uriString) {
        List<UriPermission> uriPermissionList = getContentResolver().getPersistedUriPermissions();
        for (UriPermission uriPermission : uriPermissionList) {
            if (uriPermission.getUri().toString().equals(uriString) && uriPermission.isWritePermission()) {
                Toast.makeText(this, "canWrite() can write URI::  " + uriPermission.getUri().toString(), Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Cancelled pickers, other request codes and empty results are ignored, leaving the
        // permission message visible.
        if (resultCode == Activity.RESULT_OK && requestCode == OPEN_FOLDER_REQUEST_CODE && resultData != null) {
            Uri documentFile = resultData.getData();
            if (documentFile == null)
                return;
            // Persisting read and write access keeps the grant across restarts, so the next
            // onCreate passes the check without the picker.
            int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            getContentResolver().takePersistableUriPermission(documentFile, takeFlags);
            // If the chosen folder does not pass the check, openFolder launches the picker again;
            // on success no interstitial is shown here, unlike in openFolder.
            if (WhatsStatusUtils.Companion.checkIfGotWAAccess(WhatsActivity.this)) {
                sdk30PermissionsMsg.setVisibility(View.INVISIBLE);
                setUpViewPager();
                Toast.makeText(this, "done!", Toast.LENGTH_SHORT).show();
            } else {
                openFolder();
            }
        }
    }
}
