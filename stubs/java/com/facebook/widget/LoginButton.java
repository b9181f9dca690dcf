// Stand-in for the Facebook SDK's LoginButton: a plain button that signs nobody in.
package com.facebook.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginButton extends Button {

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No login was started, so there is no result to take. (void: the platform View declares it so.) */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
