package com.calnero.videocon.d2h;

import com.calnero.videocon.d2h.app.ServerConfig;

/**
 * The help centre: the server's help page, opened from the slide menu and the account tab.
 */
public class AJRHelpActivity extends AJRWebViewActivity {

    @Override
    protected String getPageUrl() {
        return ServerConfig.getInstance().getHelpScreenUrl();
    }

    @Override
    protected String getPageTitle() {
        return "Help";
    }
}
