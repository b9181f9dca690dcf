package com.calnero.videocon.d2h;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calnero.videocon.d2h.home.UpdateMessageFragment;

/**
 * Opened for a link type this version cannot show: asks the user to update the app.
 */
public class AJRUpdateMessage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new UpdateMessageFragment()).commit();
        }
    }
}
