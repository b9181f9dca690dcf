package com.calnero.videocon.d2h.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * View pager of the featured tabs.
 */
public class CJRCustomViewPager extends ViewPager {

    public CJRCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
