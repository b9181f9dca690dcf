/*
 * Plain ScrollView with the two-argument constructor that layout inflation calls; it adds no
 * behaviour of its own.
 */
package com.calnero.videocon.d2h.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll container of the home page.
 */
public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
