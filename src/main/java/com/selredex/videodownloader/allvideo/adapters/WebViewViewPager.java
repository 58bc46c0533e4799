/*
 * Extends ViewPager with three switches that can be set at any time: animationEnabled, fadeEnabled
 * and fadeFactor. The transformer installed in the constructor reads the fields on every scroll
 * frame, so a change applies at once without rebuilding the pager.
 */
package com.selredex.videodownloader.allvideo.adapters;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The browser's tab pager: pages fade by fadeFactor as they slide away, and page changes are
 * animated only while animation is enabled.
 */
public class WebViewViewPager extends ViewPager {
    private boolean animationEnabled = true;
    private boolean fadeEnabled;
    private float fadeFactor = 0.5f;

    public WebViewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // position is 0 for the centred page and 1 or -1 one page away. With factor 0.5, a page at
        // 1 gets alpha 0.5. With factor 2, alpha reaches 0 at position 0.5 and is clamped there.
        setPageTransformer(false, (page, position) ->
                page.setAlpha(fadeEnabled ? Math.max(0f, 1f - Math.abs(position) * fadeFactor) : 1f));
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    public void setFadeFactor(float fadeFactor) {
        this.fadeFactor = fadeFactor;
    }

    @Override
    public void setCurrentItem(int item) {
        // Only this one-argument form follows animationEnabled. A call to setCurrentItem(item,
        // smooth) sets its own animation.
        super.setCurrentItem(item, animationEnabled);
    }
}
