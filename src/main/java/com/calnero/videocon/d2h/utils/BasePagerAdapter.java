package com.calnero.videocon.d2h.utils;

import android.view.View;
import android.view.ViewGroup;

/** Pages of a VerticalViewPager: each page is an object whose view the adapter adds to the pager. */
public abstract class BasePagerAdapter {

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);
}
