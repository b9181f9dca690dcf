package com.calnero.videocon.d2h.widget;

import android.content.Context;
import android.widget.AutoCompleteTextView;

/**
 * The input inside {@link EditTextWithLabel}; suggestions come from the adapter the screens set.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }
}
