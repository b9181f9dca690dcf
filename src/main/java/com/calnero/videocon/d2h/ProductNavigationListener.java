package com.calnero.videocon.d2h;

import net.calnero.paytm.common.entity.CJRServer;
import net.calnero.paytm.common.entity.shopping.CJRCatalog;

/** Host of the product detail pages. */
public interface ProductNavigationListener {

    CJRServer getCurrentServer();

    CJRCatalog getCurrentCatalog();
}
