package com.calnero.videocon.d2h.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view used by the ledger, coupon and bill layouts.
 */
public class RoboTextView extends TextView {

    public RoboTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
