package com.calnero.videocon.d2h.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * Text field that suggests entries from its adapter (the address form's state field).
 */
public class AutoCompleteField extends AutoCompleteTextView {

    public AutoCompleteField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
