package com.selredex.videodownloader.allvideo.ActivityClasses;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.SharedPref;
import com.selredex.videodownloader.allvideo.fragments.GalleryFragment;
import com.selredex.videodownloader.allvideo.fragments.HomeFragment;
import com.selredex.videodownloader.allvideo.fragments.TrendingVideosFragment;

/**
 * The main screen: home, trending and gallery, one at a time, picked from the bottom tabs. Its
 * toolbar holds the search bar and the buttons that the gallery's selection mode drives.
 */
public class MainActivity extends BaseActivity {
    /**
     * Set when the desktop user-agent setting was changed, so the browser reloads its tab.
     */
    public static boolean isDesktopUATemp = false;
    public RelativeLayout searchLayout, mainLayout;
    public ImageView dotMenuBtn, searchBtn, deleteBtn, secureBtn;
    AutoCompleteTextView searchTxtView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // the intro has handed over, so later starts come straight here
        new SharedPref(this).setShowDemo(false);

        searchLayout = findViewById(R.id.search_layout);
        mainLayout = findViewById(R.id.main_layout);
        dotMenuBtn = findViewById(R.id.menu_dots);
        searchBtn = findViewById(R.id.searchBtn);
        deleteBtn = findViewById(R.id.deleteBtn);
        secureBtn = findViewById(R.id.secureBtn);
        searchTxtView = findViewById(R.id.searctTxtView);

        searchBtn.setOnClickListener(view -> {
            mainLayout.setVisibility(View.INVISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            searchTxtView.requestFocus();
        });
        findViewById(R.id.imgIcBack).setOnClickListener(view -> {
            searchTxtView.setText("");
            searchLayout.setVisibility(View.INVISIBLE);
            mainLayout.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.imgIcCancel).setOnClickListener(view -> searchTxtView.setText(""));
        searchTxtView.setOnEditorActionListener((view, actionId, event) -> {
            String text = searchTxtView.getText().toString().trim();
            if (!text.isEmpty()) {
                Intent intent = new Intent(MainActivity.this, BrowserActivity.class);
                intent.putExtra("url", text);
                intent.putExtra("new_tab", false);
                intent.putExtra("private", false);
                startActivity(intent);
            }
            return true;
        });

        dotMenuBtn.setOnClickListener(view -> {
            PopupMenu popup = new PopupMenu(MainActivity.this, view);
            popup.getMenu().add("Settings");
            popup.setOnMenuItemClickListener(item -> {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                return true;
            });
            popup.show();
        });

        TabLayout tabLayout = findViewById(R.id.main_tabs);
        tabLayout.addTab(tabLayout.newTab().setText("Home"), true);
        tabLayout.addTab(tabLayout.newTab().setText("Trending"), false);
        tabLayout.addTab(tabLayout.newTab().setText("Gallery"), false);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showPage(0);
    }

    private void showPage(int position) {
        Fragment fragment = position == 0 ? new HomeFragment()
                : position == 1 ? new TrendingVideosFragment() : new GalleryFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }
}
