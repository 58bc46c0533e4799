/*
 * Hosts a two-page ViewPager with tabs titled "Download" (VideoSitesFragment) and "Copy/Paste"
 * (DownloaderFragment). The pager adapter is attached only inside BaseActivity's
 * storage-permission callback, so until that runs the pager and tabs stay empty.
 */
package com.selredex.videodownloader.allvideo.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selredex.videodownloader.allvideo.ActivityClasses.BaseActivity;
import com.selredex.videodownloader.allvideo.R;

public class HomeFragment extends Fragment {

    View rootView;

    private ViewPagerAdapter viewPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    /**
     * Both parameters are ignored and the arguments Bundle is left empty.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        mViewPager = rootView.findViewById(R.id.viewpager);
        mTabLayout = rootView.findViewById(R.id.tabLayout);
        mTabLayout.setSelectedTabIndicatorColor(Color.parseColor("#D10505"));
        // The first color is for unselected tab text and the second for the selected tab.
        mTabLayout.setTabTextColors(Color.parseColor("#7C000000"), Color.parseColor("#D10505"));
        setUp();

        return rootView;
    }


    private void setUp() {
        ((BaseActivity) getActivity()).getStoragePermission(new BaseActivity.PermissionCallBack() {
            @Override
            public void permissionGranted() {

                mViewPager.setAdapter(viewPagerAdapter);
                mTabLayout.setupWithViewPager(mViewPager);
            }
        });
    }

    /**
     * FragmentPagerAdapter calls getItem only when a page has no fragment yet; getCount limits
     * positions to 0 and 1, so every position other than 0 gets DownloaderFragment.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            if (i == 0) {
                return new VideoSitesFragment();
            } else {
                return new DownloaderFragment();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Download" : "Copy/Paste";
        }
    }
}
