/*
 * Reads the stored picture URL through AppUtils.getUserImageUrl and gives it to a NetworkImageView
 * with the app-wide Volley image loader, which fetches the image and caches it.
 */
package com.calnero.videocon.d2h;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.toolbox.NetworkImageView;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.ImageLoaderHolder;

/**
 * Shows the signed-in user's picture full size.
 */
public class UserImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_image);
        ((NetworkImageView) findViewById(R.id.img_user_full)).setImageUrl(
                AppUtils.getUserImageUrl(this), ImageLoaderHolder.INSTANCE.getImageLoader());
    }
}
