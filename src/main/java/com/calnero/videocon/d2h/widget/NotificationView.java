/*
 * Stacks a centred ImageView, taking its picture from the layout's android:src, under a small red
 * rounded TextView badge pinned to the top end corner. The badge starts hidden; callers set its
 * text with setNotificationText and show it with setNotificationTextVisibility. attach makes the
 * hosting Activity the click listener for the whole view.
 */
package com.calnero.videocon.d2h.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Toolbar bell (android:src) with a count badge in its top right corner.
 */
public class NotificationView extends FrameLayout {

    private final ImageView image;
    private final TextView badge;

    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
            // Without android:src in the layout, getDrawable returns null and the image stays
            // empty.
            image.setImageDrawable(a.getDrawable(0));
            a.recycle();
        }
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        badge = new TextView(context);
        badge.setTextColor(0xFFFFFFFF);
        badge.setTextSize(10);
        badge.setGravity(Gravity.CENTER);
        // Three dp of side padding and an eight dp corner radius give the badge rounded ends; with
        // density 2 these are 6 px and 16 px.
        int pad = (int) (3 * getResources().getDisplayMetrics().density);
        badge.setPadding(pad, 0, pad, 0);
        GradientDrawable round = new GradientDrawable();
        round.setColor(0xFFE53935);
        round.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        badge.setBackground(round);
        badge.setVisibility(GONE);
        addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    /** Clicks go to the activity when it is a View.OnClickListener and no listener is set yet. */
    public void attach(Activity activity) {
        // Leaves an existing listener in place, so calling attach after setOnClickListener does
        // not replace it.
        if (activity instanceof View.OnClickListener && !hasOnClickListeners()) {
            setOnClickListener((View.OnClickListener) activity);
        }
    }

    public void setImageBackground(int resId) {
        image.setBackgroundResource(resId);
    }

    /** style is a text appearance resource, or 0 to keep the badge's own look. */
    public void setNotificationText(String text, int style) {
        badge.setText(text);
        if (style != 0) {
            // A style that defines a text colour or size overrides the white 10 sp set in the
            // constructor.
            badge.setTextAppearance(getContext(), style);
        }
    }

    public void setNotificationTextVisibility(int visibility) {
        badge.setVisibility(visibility);
    }
}
