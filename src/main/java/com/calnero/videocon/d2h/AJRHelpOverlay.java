/*
 * Shows a help text over the current screen and closes when its root layout is tapped. The text
 * depends on the "parent_activity" extra. When that extra names the product detail class, the text
 * is a swipe hint. Any other value, or no extra at all, gives the general navigation hint.
 */
package com.calnero.videocon.d2h;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * First-launch help shown over the screen named by the extra "parent_activity"; a tap closes it.
 */
public class AJRHelpOverlay extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_overlay);
        TextView helpText = (TextView) findViewById(R.id.txt_help);
        // The literal class name is the receiver, so a missing extra only makes equals return
        // false and never throws.
        if (AJRProductDetail.class.getName().equals(getIntent().getStringExtra("parent_activity"))) {
            helpText.setText("Swipe left or right to see the other products of the list.");
        } else {
            helpText.setText("Swipe in from the left edge for the categories. The tabs at the bottom "
                    + "open your wallet, updates and account.");
        }
        findViewById(R.id.lyt_help_overlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
