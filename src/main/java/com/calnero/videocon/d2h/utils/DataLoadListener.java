package com.calnero.videocon.d2h.utils;

import net.calnero.paytm.common.entity.CJRServer;
import net.calnero.paytm.common.entity.shopping.CJRCatalog;
import net.calnero.paytm.common.entity.shopping.CJRHomePage;
import net.calnero.paytm.common.entity.tabbeddesign.CJRTabMenu;

/** Receives the configuration ServerConfigLoader loaded. */
public interface DataLoadListener {

    void onDataLoaded(CJRServer server, CJRCatalog catalog, CJRHomePage homePage, CJRTabMenu tabMenu);
}
