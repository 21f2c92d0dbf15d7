/*
 * Linear layout manager whose smooth scrolls move at a fixed speed per inch of screen, not per
 * pixel. smoothScrollToPosition builds a scroller for each request that takes its direction from
 * this manager and its speed from the display density.
 */
package com.renrivel.utils;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    /**
     * Time for one inch of scrolling; a higher value gives a slower scroll.
     */
    private static final float MILLISECONDS_PER_INCH = 50f;
    private Context mContext;

    public CustomLinearLayoutManager(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView,
                                       RecyclerView.State state, int position) {
        // The scroller needs a Context, which is why the constructor keeps one.
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Direction toward the target comes from the enclosing LinearLayoutManager, which
                // knows the orientation and the current first item.
                return CustomLinearLayoutManager.this
                        .computeScrollVectorForPosition(targetPosition);
            }

            // This returns the milliseconds it takes to
            // scroll one pixel.
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // At 480 dpi this gives 50/480 ≈ 0.104 ms per pixel, so scroll speed stays the
                // same on screens of any density.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
