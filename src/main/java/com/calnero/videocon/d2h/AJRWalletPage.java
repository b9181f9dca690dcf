package com.calnero.videocon.d2h;

import android.os.Bundle;
import android.widget.TextView;

import net.calnero.paytm.common.entity.CJRProfile;
import net.calnero.paytm.common.entity.CJRUserInfo;

/**
 * The wallet owner's page: shows the name, mobile and email of the profile that the slide menu
 * loads for the signed-in user.
 */
public class AJRWalletPage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentFrame.addView(getLayoutInflater().inflate(R.layout.activity_wallet_page, null));
    }

    @Override
    public void onProfileReceived(CJRProfile profile) {
        CJRUserInfo user = profile.getUserInfo();
        String name = (user.getFirstName() == null ? "" : user.getFirstName()) + " "
                + (user.getLastName() == null ? "" : user.getLastName());
        ((TextView) findViewById(R.id.text_wallet_name)).setText(name.trim());
        ((TextView) findViewById(R.id.text_wallet_mobile)).setText(user.getMobile());
        ((TextView) findViewById(R.id.text_wallet_email)).setText(user.getEmail());
    }
}
