package com.calnero.videocon.d2h;

/** Host of the home fragments, told when a fragment is ready. */
public interface HomeNavigationCallback {

    void onHomeReload();
}
