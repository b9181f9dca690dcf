package com.calnero.videocon.d2h.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tabs for a ViewPager's pages. onPageSelected can also be called directly to mark a tab and tell
 * the listener set with setOnPageChangeListener.
 */
public class TabPageIndicator extends CJRPagerSlidingTabStrip {

    /** Marks a screen that hosts a tab indicator; it has no callbacks. */
    public interface OnTabSelectListener {
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
