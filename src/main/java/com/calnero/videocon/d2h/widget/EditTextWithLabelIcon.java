/*
 * Extends the labelled input row with an ImageView appended after the right label, showing a
 * platform call icon unless the layout gives android:src, and sends click listeners to that icon
 * alone.
 */
package com.calnero.videocon.d2h.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * {@link EditTextWithLabel} with a clickable icon at its end (android:src, default a phone icon).
 */
public class EditTextWithLabelIcon extends EditTextWithLabel {

    private final ImageView icon;

    public EditTextWithLabelIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_menu_call);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
            if (a.hasValue(0)) {
                icon.setImageDrawable(a.getDrawable(0));
            }
            a.recycle();
        }
        // The parent constructor has already added its three children, so the icon becomes the
        // last one in the row.
        addEndView(icon);
    }

    public void setIconClickListener(OnClickListener listener) {
        icon.setOnClickListener(listener);
    }
}
