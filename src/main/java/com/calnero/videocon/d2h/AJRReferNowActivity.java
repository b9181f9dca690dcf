/*
 * Shows the refer-and-win screen with an action bar that offers up navigation, then sets padding
 * on its images, layouts, separators and texts in multiples of one grid unit, so spacing scales
 * with the grid unit from AppUtils.
 */
package com.calnero.videocon.d2h;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.calnero.videocon.d2h.utils.AppUtils;

/**
 * AJRReferNowActivity is to lead the user to the Referral page
 */
public class AJRReferNowActivity extends ActionBarActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_win);
        ActionBar mActionBar = getSupportActionBar();
        // Icon and logo both use the no_home drawable, next to the refer_and_win title.
        mActionBar.setIcon(R.drawable.no_home);
        mActionBar.setLogo(R.drawable.no_home);
        mActionBar.setTitle(getResources().getString(R.string.refer_and_win));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        applyPadding();
    }


    /**
     * Method is applying various padding on the UI elements
     */
    private void applyPadding(){
        // Every padding below is either zero or this single unit, so changing the grid unit
        // rescales the whole layout evenly.
        int unit = AppUtils.getGridUnit(this);
        findViewById(R.id.refer_image).setPadding(0, 0, unit, unit);
        findViewById(R.id.referral_counts_img).setPadding(0, 0, unit, 0);

        // The four section containers get the unit on all four sides.
        findViewById(R.id.every_referral_lyt).setPadding(unit, unit, unit, unit);
        findViewById(R.id.happy_friend_lyt).setPadding(unit, unit, unit, unit);
        findViewById(R.id.Lot_of_cash_lyt).setPadding(unit, unit, unit, unit);
        findViewById(R.id.lyt_refer_now).setPadding(unit, unit, unit, unit);

        // The first two separators get no right padding, and the third gets only top and bottom
        // padding.
        findViewById(R.id.sep_1).setPadding(unit, unit, 0, unit);
        findViewById(R.id.sep_2).setPadding(unit, unit, 0, unit);
        findViewById(R.id.sep_3).setPadding(0, unit, 0, unit);

        findViewById(R.id.happy_friend_img).setPadding(0, 0, unit, 0);
        findViewById(R.id.Lot_of_cash_img).setPadding(0, 0, unit, 0);

        // Texts get only left padding, which puts one unit between each text and the right-padded
        // image beside it.
        findViewById(R.id.every_referral_txt).setPadding(unit, 0, 0, 0);
        findViewById(R.id.happy_friend_txt).setPadding(unit, 0, 0, 0);
        findViewById(R.id.Lot_of_cash_txt).setPadding(unit, 0, 0, 0);
    }

}
