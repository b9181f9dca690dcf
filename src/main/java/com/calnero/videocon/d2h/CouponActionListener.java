package com.calnero.videocon.d2h;

/** Told when a paged list was scrolled to its end. */
public interface CouponActionListener {

    void onScrollEnd2(boolean loadMore);
}
