/*
 * Disables the pager's own gesture handling: both touch hooks return false, so the pager never
 * takes a move from a child and never consumes one itself, leaving only page changes made from
 * code.
 */
package com.pelnono.chemadviser;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose pages change through the tabs only, so a stroke drawn on the Reactions drawing
 * area does not turn the page.
 */
public class AppViewPager extends ViewPager {
    public AppViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
