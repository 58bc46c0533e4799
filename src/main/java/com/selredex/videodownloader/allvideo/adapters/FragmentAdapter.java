/*
 * Builds ViewPager pages that preview browser tabs: each page shows a Tab's URL as its title and
 * in a WebView that ignores touches, plus a close button. Taps on the title, the page area or the
 * close button go to InterfaceClass with the page position. Pages are tagged with their position
 * and the last container is kept, so updateCurrentItemAdapter can find a live page and reload it.
 * getItemPosition returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages,
 * which keeps the positions captured in the click handlers current.
 */
package com.selredex.videodownloader.allvideo.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.selredex.videodownloader.allvideo.R;
import com.selredex.videodownloader.allvideo.Tab;
import com.selredex.videodownloader.allvideo.interfaces.InterfaceClass;

import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class FragmentAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<Tab> tabs;
    private InterfaceClass listener;
    /**
     * The container passed to the most recent instantiateItem; it stays null until a page has been
     * created, and updateCurrentItemAdapter depends on it.
     */
    private ViewGroup viewGroup;


    public FragmentAdapter(Context context, ArrayList<Tab> tabs, InterfaceClass listener) {
        this.context = context;
        this.tabs = tabs;
        this.listener = listener;
    }

    public Object instantiateItem(final ViewGroup container, final int position) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fragment_webview, container, false);
        container.addView(layout);
        createView(layout, position);
        viewGroup = container;
        return layout;
    }

    private void createView(final ViewGroup layout, final int position) {
        WebView wv = layout.findViewById(R.id.item_webview);
        TextView title = layout.findViewById(R.id.title);
        ImageView closeButton = layout.findViewById(R.id.closeTab);
        LinearLayout mainView = layout.findViewById(R.id.mainView);
        RelativeLayout relativeLayout = layout.findViewById(R.id.layout);
        // This tag is what updateCurrentItemAdapter searches for with findViewWithTag.
        layout.setTag(position);

        WebSettings webSettings = wv.getSettings();
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);

        title.setText(tabs.get(position).webview.getUrl());

        loadUrl(tabs.get(position).webview.getUrl(), wv);
        wv.setVerticalScrollBarEnabled(false);
        wv.setHorizontalScrollBarEnabled(false);
        wv.setScrollContainer(false);
        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseTab(position);
            }
        });

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickTab(position);
            }
        });

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickTab(position);
            }
        });

        // Returning true consumes every touch, so the preview never scrolls or follows links by
        // hand; taps reach the tab only through the title and the surrounding layout.
        wv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        wv.setWebViewClient(new WebViewClient() {
            // Keeps redirects and followed links inside this WebView instead of handing them to
            // another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    private void loadUrl(String url, WebView web) {
        // A tab without a URL loads an empty string, leaving a blank preview.
        if (url == null) {
            url = "";
        }
        web.loadUrl(url);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the inflated layout itself, as returned by instantiateItem.
        return object != null && view == object;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    public CharSequence getPageTitle(int position) {
        return tabs.get(position).webview.getUrl();
    }

    public void updateAdapter(ArrayList<Tab> tabs) {
        this.tabs = tabs;
        this.notifyDataSetChanged();
    }

    public void updateCurrentItemAdapter(Tab tab, int position) {
        // Requires a page with this position tag to be attached to the remembered container; it
        // updates that page in place without a full adapter refresh.
        TextView title = (TextView) viewGroup.findViewWithTag(position).findViewById(R.id.title);
        title.setText(tab.webview.getUrl());
        WebView web = viewGroup.findViewWithTag(position).findViewById(R.id.item_webview);
        web.loadUrl(tab.webview.getUrl());
    }

    @Override
    public int getItemPosition(Object item) {
        // POSITION_NONE tells the pager that every page is stale, so notifyDataSetChanged destroys
        // and re-creates them all.
        return POSITION_NONE;
    }

}
