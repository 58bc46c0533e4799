/*
 * Holds the WebView, title and desktop user-agent flag for one tab.
 */
package com.selredex.videodownloader.allvideo;

import android.webkit.WebView;

public class Tab {
    public WebView webview;
    public String title;
    public boolean isDesktopUA;

    public Tab(WebView webview){
        this.webview = webview;
    }
}
