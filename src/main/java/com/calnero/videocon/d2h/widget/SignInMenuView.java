/*
 * Builds a toolbar entry from a horizontal LinearLayout, centred vertically and aligned to the
 * end, holding one single-line TextView, all inside this FrameLayout. A click anywhere on the view
 * goes to the current listener, and with none set, clicks do nothing. The setters change the text,
 * its colour, its visibility and its margins, or the inner layout's size, after construction.
 */
package com.calnero.videocon.d2h.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Toolbar sign-in entry: a text (e.g. the user's name or "Sign in") whose clicks go to the
 * listener set with setOnSignInMenuViewClickListener.
 */
public class SignInMenuView extends FrameLayout {

    public interface OnSignInMenuViewClickListener {
        void onSignInMenuClick(View view);
    }

    private final LinearLayout mainLayout;
    private final TextView signInText;
    /**
     * Null until setOnSignInMenuViewClickListener is called. It is read at click time, so a later
     * call replaces it for every click that follows.
     */
    private OnSignInMenuViewClickListener listener;

    public SignInMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainLayout = new LinearLayout(context);
        mainLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        signInText = new TextView(context);
        signInText.setSingleLine(true);
        mainLayout.addView(signInText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(mainLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSignInMenuClick(v);
                }
            }
        });
    }

    public void setOnSignInMenuViewClickListener(OnSignInMenuViewClickListener listener) {
        this.listener = listener;
    }

    public String getSignInText() {
        return signInText.getText().toString();
    }

    public void setEditText(String text) {
        signInText.setText(text);
    }

    /** colorRes is a colour resource id. */
    public void setEditTextColor(int colorRes) {
        // getColor turns the resource id into a colour value. Passing a colour value instead of an
        // id makes the resource lookup throw.
        signInText.setTextColor(getResources().getColor(colorRes));
    }

    public void setSignInTextVisibility(int visibility) {
        signInText.setVisibility(visibility);
    }

    public void setEditTextMargin(int left, int top, int right, int bottom) {
        // The cast holds because the constructor added signInText with LinearLayout.LayoutParams.
        // Setting the params back makes the new margins take effect on the next layout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) signInText.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        signInText.setLayoutParams(params);
    }

    public void setMainLayoutParams(int width, int height) {
        // Replaces the wrap-width, full-height params set in the constructor, and centres the
        // inner layout vertically in this frame.
        mainLayout.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER_VERTICAL));
    }
}
