/*
 * Shows Business status media in two tabs, images and videos, each a WhatsStatusFragment for
 * Constants.WA_BUSINESS_STATUSES_LOC. It follows the same flow as WhatsActivity: onCreate sets up
 * the tabs and permission link, then calls openFolder, which on Android 11+ either finds a grant
 * through checkIfGotWBAccess or launches the folder picker. onActivityResult persists the chosen
 * tree and rechecks, reopening the picker when access still fails. The pager is attached only
 * after the storage permission check in setUpViewPager.
 */
package com.selredex.videodownloader.allvideo.ActivityClasses;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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

public class WhatsBusinessActivity extends AppCompatActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private WhatsPagerAdapter whatsPagerAdapter;
    /**
     * Shown while the Business folder grant is missing; the clickable tail of its text calls
     * openFolder again.
     */
    TextView sdk30PermissionsMsg;
    /**
     * Set to 22, which differs from WhatsActivity's 2, and only results carrying it are handled in
     * onActivityResult.
     */
    private final int OPEN_FOLDER_REQUEST_CODE = 22;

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
        whatsPagerAdapter = new WhatsBusinessActivity.WhatsPagerAdapter(getSupportFragmentManager());
        // The Business message resource is parsed from HTML before spanning, so the 18-character
        // tail counts plain text and needs at least 18 characters.
        SpannableString ss = new SpannableString(Html.fromHtml(getString(R.string.sdk30PermissionsMsgBusi)));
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
        sdk30PermissionsMsg.setHighlightColor(Color.TRANSPARENT);
        // Checking at creation means an earlier persisted grant goes straight to the tabs without
        // the picker.
        openFolder();
    }

    /**
     * Exceptions from the ad helper are caught and ignored so the status screen still works when
     * an ad fails.
     */
    private void showInterstital() {
        try {
            new MethodUtils(WhatsBusinessActivity.this).showInterstitialAd();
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
        // Only the demo menu entry is handled here; other items return false.
        int id = item.getItemId();
        if (id == R.id.id_demo) {
            HowToUse();
            return true;
        }
        return false;
    }

    /**
     * Position 0 builds the Business image page and every other position the video page; getCount
     * limits the pager to two pages.
     */
    public class WhatsPagerAdapter extends FragmentPagerAdapter {

        public WhatsPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                fragment = WhatsStatusFragment.newInstance(Constants.WA_BUSINESS_STATUSES_LOC, "pic");
            } else {
                fragment = WhatsStatusFragment.newInstance(Constants.WA_BUSINESS_STATUSES_LOC, "video");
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
     * When the storage permission is missing on Android 6+, the user sees a toast and the tabs
     * stay unattached.
     */
    private void setUpViewPager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(WhatsBusinessActivity.this, "Please allow the storage permission!", Toast.LENGTH_SHORT).show();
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
        // An ad load follows the default back handling.
        super.onBackPressed();
        MethodUtils.getAdmobInstance(WhatsBusinessActivity.this).loadAd();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation shares the back path, so it also loads the ad.
        onBackPressed();
        return true;
    }

    /**
     * Help dialog from the whats_demo layout with Business text; tapping openTxt closes it and
     * tries to launch the Business package.
     */
    private void HowToUse() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.whats_demo, null);
        builder.setView(v);
        builder.setTitle("How to use?");
        final TextView openTxt = v.findViewById(R.id.openTxt);
        openTxt.setText(Html.fromHtml(getString(R.string.open_whatsapp_busi)));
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
                    // A null launch intent, returned when the package cannot be launched, makes
                    // startActivity throw, which the catch turns into a toast.
                    intent = getPackageManager().getLaunchIntentForPackage("com.whatsapp.w4b");
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(WhatsBusinessActivity.this, "Not installed!", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    // On Android 11+ the statuses folder is reached through a persisted document tree grant
    private void openFolder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // checkIfGotWBAccess gates the screen; below Android 11 the pager and ad run without
            // it.
            if (WhatsStatusUtils.Companion.checkIfGotWBAccess(WhatsBusinessActivity.this)) {
                sdk30PermissionsMsg.setVisibility(View.INVISIBLE);
                setUpViewPager();
                showInterstital();
            } else {
                sdk30PermissionsMsg.setVisibility(View.VISIBLE);
                StorageManager sm = (StorageManager) getSystemService(STORAGE_SERVICE);
                StorageVolume volume = sm.getPrimaryStorageVolume();
                Intent intent = volume.createOpenDocumentTreeIntent();
                Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);
                // The primary volume's tree intent starts at the volume root; this URI is
                // rewritten so the picker opens at the statuses folder.
                String scheme = uri.toString();
                scheme = scheme.replace("/root/", "/document/");
                // The replacement turns the root URI into a document URI. After %3A (':'), the
                // Business statuses path is appended, percent-encoded, as the document ID's path.
                scheme += "%3AAndroid%2Fmedia%2Fcom.whatsapp.w4b%2FWhatsApp%20Business%2FMedia%2F.Statuses";
                Uri uri2 = Uri.parse(scheme);
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri2);
                // The picker result returns to onActivityResult with request code 22.
                startActivityForResult(intent, OPEN_FOLDER_REQUEST_CODE);
                Toast.makeText(this, getString(R.string.sdk30GrantPermissionMsgBusi), Toast.LENGTH_LONG).show();
            }
        } else {
            setUpViewPager();
            showInterstital();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only a successful picker result for request code 22 with data continues; anything else
        // leaves the message shown.
        if (resultCode == Activity.RESULT_OK && requestCode == OPEN_FOLDER_REQUEST_CODE && resultData != null) {
            Uri documentFile = resultData.getData();
            if (documentFile == null)
                return;
            int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            // Taking a persistable read and write grant lets later launches pass
            // checkIfGotWBAccess without asking again.
            getContentResolver().takePersistableUriPermission(documentFile, takeFlags);
            // A folder that fails the check sends the user back to the picker through openFolder.
            if (WhatsStatusUtils.Companion.checkIfGotWBAccess(WhatsBusinessActivity.this)) {
                sdk30PermissionsMsg.setVisibility(View.INVISIBLE);
                setUpViewPager();
                Toast.makeText(this, "done!", Toast.LENGTH_SHORT).show();
            } else {
                openFolder();
            }
        }
    }
}
