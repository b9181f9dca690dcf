/*
 * Wraps one centred TextView in a centred LinearLayout inside a FrameLayout; the setters change
 * that text, its visibility and the inner layout's size. On a click, performClick walks from the
 * view's context down to the hosting Activity and, when that Activity implements
 * OnEditActionListener, calls it with this view.
 */
package com.calnero.videocon.d2h.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Toolbar text button (e.g. "Edit"). A click is passed to the hosting activity when it is an
 * {@link OnEditActionListener}.
 */
public class EditView extends FrameLayout {

    public interface OnEditActionListener {
        void onEditViewClick(View view);
    }

    private final LinearLayout mainLayout;
    private final TextView editText;

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainLayout = new LinearLayout(context);
        mainLayout.setGravity(Gravity.CENTER);
        editText = new TextView(context);
        editText.setGravity(Gravity.CENTER);
        mainLayout.addView(editText);
        addView(mainLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public String getEditText() {
        return editText.getText().toString();
    }

    public void setEditText(String text) {
        editText.setText(text);
    }

    public void setEditTextVisibility(int visibility) {
        editText.setVisibility(visibility);
    }

    public void setMainLayoutParams(int width, int height) {
        mainLayout.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER_VERTICAL));
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        Context context = getContext();
        // A view inflated with a themed context holds a ContextWrapper around the Activity, so
        // base contexts are unwrapped until an Activity or a non-wrapper is reached.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Any OnClickListener set on the view has already run inside super.performClick; the
        // Activity callback runs after it and the click then counts as handled.
        if (context instanceof OnEditActionListener) {
            ((OnEditActionListener) context).onEditViewClick(this);
            return true;
        }
        return handled;
    }
}
