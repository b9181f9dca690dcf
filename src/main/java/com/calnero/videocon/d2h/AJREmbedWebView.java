package com.calnero.videocon.d2h;

import net.calnero.paytm.common.entity.CJRItem;

/**
 * Opens a home item of type "embed" (extra "extra_home_data"): its URL shown in the app.
 */
public class AJREmbedWebView extends AJRWebViewActivity {

    private CJRItem getItem() {
        return (CJRItem) getIntent().getSerializableExtra("extra_home_data");
    }

    @Override
    protected String getPageUrl() {
        return getItem().getURL();
    }

    @Override
    protected String getPageTitle() {
        return getItem().getName();
    }
}
