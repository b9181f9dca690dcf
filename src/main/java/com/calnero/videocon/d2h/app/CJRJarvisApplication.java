/*
 * Application subclass that, on process start, sets up the network request queues, the server
 * configuration singleton and two third-party SDKs, then keeps the application context in a static
 * field for code that has no Context of its own. It also holds in memory the home page, catalog,
 * server, tab menu, frequent-order and catalog saved-state objects, which screens set and read
 * through its getters and setters.
 */
package com.calnero.videocon.d2h.app;

import android.app.Application;
import android.content.Context;

import com.calnero.videocon.d2h.IntentReceiver;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.urbanairship.m;
import com.urbanairship.push.e;

import net.calnero.paytm.common.entity.CJRCatalogSavedState;
import net.calnero.paytm.common.entity.CJRServer;
import net.calnero.paytm.common.entity.recharge.CJRFrequentOrderList;
import net.calnero.paytm.common.entity.shopping.CJRCatalog;
import net.calnero.paytm.common.entity.shopping.CJRHomePage;
import net.calnero.paytm.common.entity.tabbeddesign.CJRTabMenu;

public class CJRJarvisApplication extends Application {
	/**
	 * Set only after initServices has returned, so getAppContext yields null to any code that runs
	 * during that setup.
	 */
	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		initServices();
		appContext = getApplicationContext();
	}

	/**
	 * Home page, catalog, server and tab menu are static, so every setter writes one value shared
	 * by all instances, while frequentOrder and savedState belong to this instance.
	 */
	private static CJRHomePage homePage;

	private CJRFrequentOrderList frequentOrder;

	private static CJRCatalog catalog;

	private static CJRServer server;

	private static CJRTabMenu tabMenu;

	private CJRCatalogSavedState savedState;

	/**
	 * The queues are created first; ServerConfig.createInstance only builds the empty singleton,
	 * so no file cache load or blocking happens here.
	 */
	private void initServices() {
		RequestQueues.init(getApplicationContext());
		ServerConfig.createInstance();
		initUrbanAirship();
		initCrittercism();
	}

	private void initCrittercism() {
		AppUtils.log("tag", "initCriterism");
		com.crittercism.app.a_2.a(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
	}

	public static Context getAppContext() {
		return appContext;
	}

	private void initUrbanAirship() {
		AppUtils.log("tag", "initUrbanAirship");
		m.a(this);

		// The options carry the launcher icon drawables, the notification layout and the ids of
		// that layout's icon, subject and message views.
		com.urbanairship.push.b_2 options = new com.urbanairship.push.b_2();
		options.f_3 = R.drawable.ic_launcher_small;
		options.a = R.layout.notification;
		options.e_3 = R.drawable.ic_launcher;
		options.b = R.id.icon;
		options.c = R.id.subject;
		options.d = R.id.message;

		e.b().a(options);
		e.b().a(IntentReceiver.class);
	}

	public CJRHomePage getHomePage() {
		return homePage;
	}

	public void setHomePage(CJRHomePage homepage) {
		homePage = homepage;
	}

	public CJRTabMenu getTabMenu() {
		return tabMenu;
	}

	public void setTabMenu(CJRTabMenu tabMenu) {
		this.tabMenu = tabMenu;
	}

	public CJRCatalogSavedState getSavedState() {
		return savedState;
	}

	public void setSavedState(CJRCatalogSavedState selectedCatalog) {
		this.savedState = selectedCatalog;
	}

	public void setCatalog(CJRCatalog Catalog) {
		this.catalog = Catalog;
	}

	public CJRCatalog getCatalog() {
		return catalog;
	}

	public void setServer(CJRServer Server) {
		this.server = Server;
	}

	public CJRServer getServer() {
		return server;
	}

	public void setFrequentOrder(CJRFrequentOrderList mCJRFrequentOrderList) {
		this.frequentOrder = mCJRFrequentOrderList;
	}

	public CJRFrequentOrderList getFrequentOrder() {
		return frequentOrder;
	}

}
