/*
 * Speeds up RecyclerView smooth scrolling by replacing the scroller that a LinearLayoutManager
 * builds. Each smoothScrollToPosition call creates a new LinearSmoothScroller whose time per pixel
 * is MILLISECONDS_PER_INCH divided by screen density, then starts it toward the requested
 * position. The constructors only pass their arguments to the parent.
 */
package com.selredex.videodownloader.allvideo;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedyLinearLayoutManager
        extends LinearLayoutManager {

    /**
     * Milliseconds spent travelling one inch; a lower value scrolls faster.
     */
    private static final float MILLISECONDS_PER_INCH = 5f;

    public SpeedyLinearLayoutManager(final Context context) {
        super(context);
    }

    public SpeedyLinearLayoutManager(
            final Context context,
            final int orientation,
            final boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SpeedyLinearLayoutManager(
            final Context context,
            final AttributeSet attrs,
            final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(
            final RecyclerView     recyclerView,
            final RecyclerView.State    state,
            final int              position) {

        final LinearSmoothScroller smoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {

                    @Override
                    public PointF computeScrollVectorForPosition(final int targetPosition) {
                        // Defers to the parent, which gets the scroll direction from the attached
                        // layout manager.
                        return super.computeScrollVectorForPosition(targetPosition);
                    }

                    @Override
                    protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
                        // For example, at 480 dpi each pixel takes 5/480, about 0.0104 ms, so 1000
                        // pixels scroll in roughly 10 ms.
                        return MILLISECONDS_PER_INCH/displayMetrics.densityDpi;
                    }
                };

        smoothScroller.setTargetPosition(position);
        this.startSmoothScroll(smoothScroller);
    }
}
