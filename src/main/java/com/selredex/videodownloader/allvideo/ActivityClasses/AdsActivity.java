/*
 * Shows a three-column grid of ads drawn from the shared static list DmChannels.adsData and opens
 * a web page or a store listing when one is tapped. onCreate sets up the grid and its span rules,
 * then builds the adapter only when that list already holds entries. Pull-to-refresh fetches
 * nothing: after a one-second delay it rebuilds the adapter from the same list. Each setUpAdapter
 * call replaces the previous adapter and hides the progress bar.
 */
package com.selredex.videodownloader.allvideo.ActivityClasses;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.SpacesItemDecoration;
import com.selredex.videodownloader.allvideo.adapters.AdsActivityAdapter;
import com.selredex.videodownloader.allvideo.models.CustomAd;
import com.selredex.videodownloader.allvideo.utils.DmChannels;

import java.util.List;

public class AdsActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    AdsActivityAdapter adsAdapter;
    RecyclerView recyclerView;

    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;
    GridLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);

        // getSupportActionBar returns null when the theme has no action bar; the catch lets the
        // screen open without the up arrow instead of failing.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        } catch (Exception e) {

        }


        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);


        recyclerView.addItemDecoration(new SpacesItemDecoration(3, 10, false));

        mLayoutManager = new GridLayoutManager(this, 3);
        // The span lookup reads the current adsAdapter, which setUpAdapter assigns before any rows
        // are laid out.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int i) {


                // An item of view type 0 fills a whole row (3 of 3 spans); every other type takes
                // one span, so three of them share a row.
                return adsAdapter.getItemViewType(i) != 0 ? 1 : 3;
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);


        // With a null or empty list no adapter is set, and the progress bar stays visible because
        // only setUpAdapter hides it.
        if (DmChannels.adsData != null && DmChannels.adsData.size() > 0) {
            setUpAdapter(DmChannels.adsData);
        }


    }


    @Override
    public void onRefresh() {


        // The Handler posts to the main thread, so the rebind and the spinner reset run there one
        // second later.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                setUpAdapter(DmChannels.adsData);
                swipeRefreshLayout.setRefreshing(false);

            }


        }, 1000);
    }

    private void showError() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(AdsActivity.this, "something went wrong!", Toast.LENGTH_SHORT).show();
    }


    private void setUpAdapter(List<CustomAd> adsData) {

        adsAdapter = new AdsActivityAdapter(AdsActivity.this, adsData, new AdsActivityAdapter.ClickListener() {
            @Override
            public void onAdsClick(String appLink, String name) {

                // The "banner" tag means name holds a full URL opened as-is; otherwise name is a
                // package id appended to a market URI so the store app opens its listing. Launch
                // failures are swallowed.
                if (appLink.equals("banner")) {

                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(name));
                        startActivity(browserIntent);
                    } catch (Exception e) {

                    }
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + name)));
                    } catch (ActivityNotFoundException ignored) {

                        ignored.printStackTrace();

                    }
                }
            }
        });
        recyclerView.setAdapter(adsAdapter);
        progressBar.setVisibility(View.GONE);

    }



    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }
}
