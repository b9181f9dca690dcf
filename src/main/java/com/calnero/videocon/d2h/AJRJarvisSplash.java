/*
 * Starts the app behind a splash screen: it gathers the selected server, catalog, tab menu and
 * home page configuration, passes them to the application object and opens the main activity. When
 * the screen scale is below 1, it first asks the network for the services list. handleResponse
 * then opens the chosen server's web-view URL or falls back to loadCachedData. loadCachedData
 * either chains background reads of four cached files (servers, catalog, tab menu, home page),
 * each task starting the next from its onPostExecute, or takes configs from ServerConfigLoader.
 * Results are kept in activity fields written by background tasks and read by openHomePage, which
 * also attaches any push or deep-link data from the launching intent.
 */
package com.calnero.videocon.d2h;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.app.CJRJarvisApplication;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.calnero.videocon.d2h.utils.DataLoadListener;
import com.calnero.videocon.d2h.utils.ServerConfigLoader;

import java.io.File;
import java.util.ArrayList;

import net.calnero.paytm.common.entity.CJRHomeScreenConfig;
import net.calnero.paytm.common.entity.CJRServer;
import net.calnero.paytm.common.entity.CJRServers;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRCatalog;
import net.calnero.paytm.common.entity.shopping.CJRCatalogItem;
import net.calnero.paytm.common.entity.shopping.CJRHomePage;
import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;
import net.calnero.paytm.common.entity.shopping.CJRRelatedCategory;
import net.calnero.paytm.common.entity.shopping.CJRShoppingCart;
import net.calnero.paytm.common.entity.tabbeddesign.CJRTabMenu;
import net.calnero.paytm.common.http.PincodeCheckRequest;
import net.calnero.paytm.common.http.RequestParams;
import net.calnero.paytm.common.cache.FileCache;

/**
 * Serves as the Volley listener for its own requests, so the services list and the cart reply both
 * arrive in onResponse and onErrorResponse.
 */
public class AJRJarvisSplash extends Activity implements Response.ErrorListener, Response.Listener {
    RelativeLayout splashLayout;
    /**
     * Set from the network services reply or from the cached server_list file, and server is taken
     * from its selected entry.
     */
    private CJRServers servers;
    private CJRCatalog catalog;
    /**
     * catalog is set only by a network CJRCatalog reply and supplies the first catalog item for
     * the main activity. cachedCatalog comes from the cache or the loader and is handed to the
     * application.
     */
    private CJRCatalog cachedCatalog;
    private CJRServer server;
    private CJRTabMenu tabMenu;
    private CJRHomePage homePage;
    /**
     * True only on a launch where the stored flag is still unset or true; onCreate then writes it
     * back as false.
     */
    private boolean clearCache;
    private final ServerConfigLoader dataLoader = new ServerConfigLoader(this);
	/**
	 * Updated from CJRHomeScreenConfig replies in handleResponse.
	 */
	private boolean rechargeOnTop = true;

    @Override
    public void onResponse(Object response) {
        // The cast assumes each queued request yields an IJRDataModel; the requests built here
        // carry CJRServers or CJRShoppingCart models.
        handleResponse((IJRDataModel) response);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.log("MAP", "onCreate: splash");
        setContentView(R.layout.lyt_splash_screen);
        splashLayout = (RelativeLayout) findViewById(R.id.splash_layout);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The default of true makes the first launch read true. Writing false straight after means
        // later launches skip the FileCache wipe in loadCachedData.
        clearCache = prefs.getBoolean("cleacr_cache", true);
        if (clearCache) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("cleacr_cache", false);
            // commit writes synchronously, so the flag is stored before any data loading starts.
            editor.commit();
        }

        applyPadding();
        initAnalytics();
        // The file cleanup is started without waiting on it; the data paths below do not depend on
        // its result.
        new PreloadTask().execute(new Void[0]);
        
        
        // Screens with a scale below 1 ask the server list over the network first; others go
        // straight to cached or loader data.
        if(AppUtils.getScreenScale(this) < 1) {
        	fetchServers();
        } else {
        	loadCachedData();
        }
    }

    /**
     * Tracker setup runs on a background thread so it does not hold up onCreate.
     */
    private void initAnalytics() {

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                return initAnalyticsInBackground((Void[]) params);
            }

            protected Void initAnalyticsInBackground(Void... params) {
                ApsalarTracker.initialize(getApplicationContext());
                return null;
            }
        }.execute(new Void[0]);
    }

    /**
     * Both cleanups are best effort. clearCatalogState only starts an async deletion of
     * catalog_state, which is not one of the four files checked below, so the reads need not wait
     * for it.
     */
    private void loadCachedData() {
        try {
            clearCatalogState();
            if (clearCache) {
                FileCache.clearCache(getApplicationContext());
            }
        } catch (Exception e) {
            // cache cleanup is best effort
        }

        // All four files are needed; if any one is missing, the loader supplies every config
        // instead of mixing cached and loaded data.
        if (hasCachedFile("homepage_layout") && hasCachedFile("catalog_list") && hasCachedFile("server_list") && hasCachedFile("tab_menu")) {
            new ServerListReadTask().execute(new Void[0]);
        } else {
            AppUtils.log("MAP", "onCreate: loadDataFromAsset");
            loadDataFromAsset();
        }
        // Runs on both the cached and the loader path.
        saveSessionId();
    }

    /**
     * An empty or null URL means the selected server has no web view, so normal data loading takes
     * over. Otherwise finish keeps Back from returning to the splash.
     */
    private void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            loadCachedData();
        } else {
            Intent intent = new Intent(this, AJRAppWebView.class);
            intent.putExtra("url", url);
            startActivity(intent);
            finish();
        }
    }

    private void loadDataFromAsset() {
        // The callback's homepage argument is not stored, so homePage stays null on this path and
        // openHomePage does not set a home page on the application.
        dataLoader.loadConfigs(new DataLoadListener() {

            @Override
            public void onDataLoaded(CJRServer server, CJRCatalog catalog, CJRHomePage homepage, CJRTabMenu tabMenu) {

                AJRJarvisSplash.this.server = server;
                AJRJarvisSplash.this.cachedCatalog = catalog;
                AJRJarvisSplash.this.tabMenu = tabMenu;
                // Must come before openHomePage so ServerConfig already holds the server. It also
                // dereferences server, so the loader has to supply one.
                saveSelectedServer();

                openHomePage();
            }
        });
    }

    /**
     * Builds a home page item from push-notification extras. It returns null when there is no url
     * extra, or when url is present but url_type is missing. Optional extras are copied only when
     * present. For example, url_type "mobile_prepaid" contains "prepaid" and so gets an empty
     * related-category list.
     */
    private CJRHomePageItem getPushItem() {
        CJRHomePageItem obj = null;


        Intent intent = getIntent();
        if (intent.hasExtra("url")) {
            obj = new CJRHomePageItem();
            obj.setUrl(intent.getStringExtra("url"));

            // Store url type
            String urlType = intent.getStringExtra("url_type");

            // Check if url type is valid
            if (urlType == null) {
                return null;
            } else {
                obj.setUrlType(urlType);

                if (urlType.equalsIgnoreCase("grid")) {
                    obj.setName("Products");
                }
                if (urlType.contains("prepaid") || urlType.contains("postpaid")) {
                    ArrayList<CJRRelatedCategory> category = new ArrayList<CJRRelatedCategory>();
                    obj.setRelatedCategories(category);
                }
                if (intent.hasExtra("amount")) {
                    obj.setPushCashAdd(intent.getStringExtra("amount"));
                }
                if (intent.hasExtra("product_id")) {
                    obj.setPushProductId(intent.getStringExtra("product_id"));
                }
                if (intent.hasExtra("promo_code")) {
                    obj.setPushPromoCode(intent.getStringExtra("promo_code"));
                }
                if (intent.hasExtra("quantity")) {
                    obj.setPushQuantity(intent.getStringExtra("quantity"));
                }
                if (intent.hasExtra("showpopup")) {
                    obj.setPushShowPopup(intent.getBooleanExtra("showpopup", false));
                }
            }
        }

        return obj;
    }

    /**
     * Builds a home page item from the intent's data URI, or returns null when there is no URI or
     * the URI has no host.
     */
    private CJRHomePageItem getDeepLinkItem() {
        CJRHomePageItem linkObj = null;

        Intent intent = getIntent();
        Uri uriObj = intent.getData();

        if (uriObj != null) {
            String uri = uriObj.toString();
            uri = uri.replace('$', '&');

            Uri tempUri = Uri.parse(uri);

            if (tempUri != null) {
                // Query is key=value Eg: key=url
                String urlKey = tempUri.getQueryParameter("url");

                // UrlType Eg: postpaid
                String urlType = tempUri.getHost();

                if (TextUtils.isEmpty(urlType)) {
                    return null;
                }

                linkObj = new CJRHomePageItem();

                if (!TextUtils.isEmpty(urlKey)) {
                    linkObj.setUrl(urlKey);
                }
                linkObj.setUrlType(urlType);


                if (urlType.equalsIgnoreCase("grid") || urlType.equalsIgnoreCase("smart_list")) {
                    linkObj.setName("Products");
                }


                if (urlType.contains("prepaid") || urlType.contains("postpaid")) {
                    ArrayList<CJRRelatedCategory> category = new ArrayList<CJRRelatedCategory>();
                    linkObj.setRelatedCategories(category);
                }

                // QuantitY Eg: quantity=2
                linkObj.setPushQuantity(tempUri.getQueryParameter("quantity"));

                // Promo Code Eg: promo_code=1245
                linkObj.setPushPromoCode(tempUri.getQueryParameter("promo_code"));

                // Product Id Eg: product_id=2
                linkObj.setPushProductId(tempUri.getQueryParameter("product_id"));

                // Cash Amount to be added Eg: amount=5
                linkObj.setPushCashAdd(tempUri.getQueryParameter("amount"));


                String showPopup = tempUri.getQueryParameter("showpopup");
                // Only the value "true" in any letter case turns the popup on. Missing or other
                // values turn it off.
                if (!TextUtils.isEmpty(showPopup) && showPopup.equalsIgnoreCase("true")) {
                    linkObj.setPushShowPopup(true);
                } else {
                    linkObj.setPushShowPopup(false);
                }
                // urlKey may be null here when the link carries no url parameter.
                ApsalarTracker.trackEventWithArgs("EventClickDeepLinking"
                        , 2, "url", urlKey);
            }
        }
        return linkObj;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Paddings scale with the grid unit. With a unit of 10, large screens get a seal top of 70, a
     * text bottom of 45 (4.5 × 10) and a trust-values bottom of 22 (45 / 2 in integer division).
     * Small screens get 40 top and bottom, then 30 and 10.
     */
    private void applyPadding() {
        int extraPadding = AppUtils.getGridUnit(this);
        int paddingTop = (int) (4.5 * extraPadding);

        if (AppUtils.getScreenScale(this) < 1) {
            findViewById(R.id.seal_trust).setPadding(0, extraPadding * 4, 0, extraPadding * 4);
            findViewById(R.id.text_splash).setPadding(0, 0, 0, extraPadding * 3);
            findViewById(R.id.trust_vales_splash).setPadding(0, 0, 0, extraPadding);
            return;
        }

        findViewById(R.id.seal_trust).setPadding(0, extraPadding * 7, 0, 0);
        findViewById(R.id.text_splash).setPadding(0, 0, 0, paddingTop);
        findViewById(R.id.trust_vales_splash).setPadding(0, 0, 0, paddingTop / 2);
    }

    /**
     * Publishes the server through the ServerConfig singleton and stores its name in preferences.
     * When no cart id is stored yet, it starts a cart request whose reply reaches handleResponse.
     */
    private void saveSelectedServer() {
        ServerConfig.getInstance().setServer(server);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("selected server", server.getServerName());
        editor.commit();
        
        String mCartId = CartPrefs.getCartId(this);
        if(mCartId == null) {
        	fetchCart(this);
        }
        
    }

    private void saveSessionId() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                return saveSessionInBackground((Void[]) params);
            }

            protected Void saveSessionInBackground(Void... params) {
                TelephonyManager telephonyManager = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                // The millisecond clock cast to int keeps only its low 32 bits, so the value
                // passed as IMEI can be negative.
                String IMEI = String.valueOf((int) System.currentTimeMillis());
                String Sessionid = AppUtils.generateSessionId(getBaseContext(), telephonyManager, IMEI);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("session_id", Sessionid);
                editor.commit();
                return null;
            }
        }.execute(new Void[0]);
    }

    /**
     * When offline, the same kind of request is held by the retry dialog and queued once the
     * network returns.
     */
    private void fetchServers() {

        String url = "https://catalog.store.example/services" + RequestParams.getDefaultParams(getBaseContext(), true);
        if (AppUtils.isNetworkAvailable(this)) {
            RequestQueues.getDefaultQueue(getApplicationContext()).add(
                    new PincodeCheckRequest(url, this, this, new CJRServers()));
        } else {
            showRetryDialog(new PincodeCheckRequest(url, this, this, new CJRServers()));
        }
    }

	/**
	 * Dispatches by model type. A home-screen config opens the home page. A catalog is only stored
	 * for openHomePage. A services list opens the selected server's web view, or loads cached data
	 * when there is no server.
	 */
	public void handleResponse(IJRDataModel response) {
		if (response instanceof CJRHomeScreenConfig) {
			if (response != null)
				rechargeOnTop = ((CJRHomeScreenConfig) response).isRechargeOnTop();
			openHomePage();
		}else if (response instanceof CJRCatalog) {
            catalog = (CJRCatalog) response;
        } else if (response instanceof CJRServers) {
            servers = (CJRServers) response;
            if (servers != null) {
				server = servers.getSelectedServer();
				// openUrl itself falls back to loadCachedData when the server's web-view URL is
				// empty.
				if (server != null)
					openUrl(server.getWebViewUrl());
				else
					loadCachedData();
			} else {
				loadCachedData();
			}
        } else if (response instanceof CJRShoppingCart) {
        	CJRShoppingCart shoppingCart = (CJRShoppingCart)response;
        	// A cart with items stores its price, count and id. Otherwise the price becomes "0"
        	// and the count 0, and the stored id is left as it was.
        	if(shoppingCart != null && shoppingCart.getCart() != null && shoppingCart.getCart().getCartItems() != null) {
        		CartPrefs.saveCartPrice(this, shoppingCart.getCart().getFinalPrice()); //Saved the final cart amount
        		CartPrefs.saveCartItemCount(this, shoppingCart.getCart().getCartItems().size());
        		CartPrefs.saveCartId(this, shoppingCart.getCart().getmCartId());
        	}else {
        		CartPrefs.saveCartPrice(this, "0");
				CartPrefs.saveCartItemCount(this, 0);
        	}
        }
    }

    /**
     * Final step of every data path. It pushes the gathered fields into the application object,
     * starts the main activity and finishes the splash, so it should run only once all fields it
     * reads have been set.
     */
    private void openHomePage() {
        AppUtils.log("MAP", "loadHomePage");
        
        //Cleaning the state of user as not verified if user skipped verification(in case Login screen was never shown
        clearUnverifiedFlag();

        Intent intent = new Intent(this, AJRMainActivty.class);
        // catalog is non-null only after a network CJRCatalog reply. Without one, no home data
        // extra is sent.
        if (catalog != null && catalog.getCatalogList() != null && catalog.getCatalogList().size() > 0) {
            CJRCatalogItem data = catalog.getCatalogList().get(0);
            intent.putExtra("extra_home_data", data);
        }
        CJRHomePageItem obj = null;
        boolean fromPushNotification = getIntent().getBooleanExtra("push_notification", false);
        // The push_notification flag decides whether extras or the data URI describe the item.
        // Both can yield null, in which case no deep-link extras are added.
        if (fromPushNotification) {
            obj = getPushItem();
        } else {
            obj = getDeepLinkItem();
        }
        
        if (obj != null) {
            intent.putExtra("is_deep_linking_data", true);
            intent.putExtra("deep_linking_data", obj);
        } 

        ((CJRJarvisApplication) getApplication()).setSavedState(null);
        ((CJRJarvisApplication) getApplication()).setServer(server);
        ((CJRJarvisApplication) getApplication()).setCatalog(cachedCatalog);
        ((CJRJarvisApplication) getApplication()).setTabMenu(tabMenu);
        // The layout list is emptied before the home page is stored on the application, so only
        // the rest of its content carries over.
        if (homePage != null) {
            if (homePage.getHomePageLayoutList() != null)
                homePage.getHomePageLayoutList().clear();
            ((CJRJarvisApplication) getApplication()).setHomePage(homePage);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Cart errors arrive here too. By then server has already been assigned, so only the alert
        // shows.
        ApsalarTracker.reportVolleyError(error);
        error.printStackTrace();
        if (!isFinishing())
            AppUtils.showAlert(this,
                    getResources().getString(R.string.network_error_heading),
                    getResources().getString(R.string.network_error_message));
        // Until a server is chosen only the services list is asked for; without it the cached or
        // built-in data take over, as when the list names no server.
        if (server == null)
            loadCachedData();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * First link of the cached-data chain. doInBackground writes the activity's servers and server
     * fields off the UI thread, and onPostExecute continues on the UI thread.
     */
    private class ServerListReadTask extends AsyncTask {

        private boolean serverLoaded = false;

        @Override
        protected Object doInBackground(Object... params) {
            return readServerList((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onServerListRead((Void) result);
        }

        protected Void readServerList(Void... params) {
            servers = (CJRServers) FileCache.loadModel(AJRJarvisSplash.this, "server_list");
            AppUtils.log("MAP", "FileRead: Server");
            if (servers != null) {
                server = servers.getSelectedServer();
                // serverLoaded stays false when the file cannot be read or names no selected
                // server.
                serverLoaded = server != null;
            }
            return null;
        }

        protected void onServerListRead(Void servers) {
            AppUtils.log("MAP", "onPostExecute :: FILE_HEADER_SERVER_LIST");
            // Without a cached server the chain cannot go on: the built-in configs take over.
            if (serverLoaded) {
                new CatalogReadTask().execute(new Void[0]);
            } else {
                loadDataFromAsset();
            }
        }
    }

    /**
     * cachedCatalog may be left null when the file cannot be read; the chain goes on either way.
     */
    private class CatalogReadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            return readCatalog((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onCatalogRead((Void) result);
        }

        protected Void readCatalog(Void... params) {
            AppUtils.log("MAP", " FileReadCatalog");
            cachedCatalog = (CJRCatalog) FileCache.loadModel(AJRJarvisSplash.this, "catalog_list");
            return null;
        }

        protected void onCatalogRead(Void catalog) {
            AppUtils.log("MAP", "onPostExecute :: FileReadCatalog");
            // Runs on the UI thread after the server was read, so ServerConfig is set before the
            // remaining reads and the cart request.
            saveSelectedServer();
            new TabMenuReadTask().execute(new Void[0]);
        }
    }

    /**
     * A null read keeps whatever tabMenu already held instead of clearing it.
     */
    private class TabMenuReadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            return readTabMenu((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onTabMenuRead((Void) result);
        }

        protected Void readTabMenu(Void... arg0) {
            AppUtils.log("MAP", " :: FileReadTABMenu");
            CJRTabMenu tabmenu = (CJRTabMenu) FileCache.loadModel(AJRJarvisSplash.this, "tab_menu");
            if (tabmenu != null) {
                tabMenu = tabmenu;
            }
            return null;
        }

        protected void onTabMenuRead(Void tabmenu) {
            new HomePageReadTask().execute(new Void[0]);
        }
    }

    /**
     * Last link of the chain: it reads the home page layout and then opens the main activity.
     */
    private class HomePageReadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            return readHomePage((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onHomePageRead((Void) result);
        }

        protected Void readHomePage(Void... arg0) {
            homePage = (CJRHomePage) FileCache.loadModel(AJRJarvisSplash.this, "homepage_layout");
            return null;
        }

        protected void onHomePageRead(Void homepage) {
            AppUtils.log("MAP", "onPostExecute :: FileReadTABMenu");
            openHomePage();
        }
    }

    /**
     * Deletes a fixed set of cached files, each named in both underscore and hyphen spellings
     * where they differ. An exception stops the remaining deletions and is only printed.
     */
    private class PreloadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            return preloadFiles((Void[]) params);
        }

        protected Void preloadFiles(Void... params) {
            try {
    			FileCache.deleteFile(AJRJarvisSplash.this, "datacard_postpaid");
    			FileCache.deleteFile(AJRJarvisSplash.this, "datacard-postpaid");
    			FileCache.deleteFile(AJRJarvisSplash.this,"datacard_prepaid");
    			FileCache.deleteFile(AJRJarvisSplash.this, "datacard-prepaid");
    			FileCache.deleteFile(AJRJarvisSplash.this, "mobile_postpaid");
    			FileCache.deleteFile(AJRJarvisSplash.this,"mobile-postpaid");
    			FileCache.deleteFile(AJRJarvisSplash.this,"mobile_prepaid");
    			FileCache.deleteFile(AJRJarvisSplash.this,"mobile-prepaid");
    			FileCache.deleteFile(AJRJarvisSplash.this,"dth");
    			FileCache.deleteFile(AJRJarvisSplash.this,"DTH");
    			FileCache.deleteFile(AJRJarvisSplash.this,"landline");
    			FileCache.deleteFile(AJRJarvisSplash.this,"gas");
    			FileCache.deleteFile(AJRJarvisSplash.this,"electricity");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Creates the cache subfolder if needed, then deletes its catalog_state file if present, all
     * on a background thread.
     */
    private void clearCatalogState() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                return clearCatalogFileInBackground((Void[]) params);
            }

            protected Void clearCatalogFileInBackground(Void... params) {
                String cacheFolder = "/paytm";
                String BaseFolder = getCacheDir().getAbsolutePath();
                File appDirectory = new File(BaseFolder + cacheFolder);
                if (appDirectory != null && !appDirectory.exists()) {
                    appDirectory.mkdirs();
                }
                File fileName = new File(appDirectory, "catalog_state");
                if (fileName.exists()) {
                    fileName.delete();
                }
                return null;
            }
        }.execute(new Void[0]);
    }

    /**
     * Checks by header name whether FileCache holds that file.
     */
    private boolean hasCachedFile(String header) {
        return FileCache.exists(this, header);
    }
    
	/**
	 * The id is read before resetCart, so it survives the reset and goes into the URL. An id "abc"
	 * gives the cart URL + "/abc" + default params. From saveSelectedServer the id is null, so the
	 * URL is the cart URL plus params. When there is no queue, nothing is sent and no callback
	 * follows.
	 */
	private void fetchCart(Activity context) {
		String mCartId = CartPrefs.getCartId(this);
		String url = ServerConfig.getInstance().getCartUrl();
		CartPrefs.resetCart(this);
		String sOCID = RequestParams.getDefaultParams(getBaseContext(), false);
		
		if(mCartId != null) {
			url += "/" + mCartId;
		}
		url += sOCID;
		RequestQueue requestQueue = RequestQueues
				.getDefaultQueue(getApplicationContext());
		if(requestQueue != null) {
			requestQueue.add(new PincodeCheckRequest(
					url, this, this, new CJRShoppingCart()));
		}
	}
	
    /**
     * Each tap on retry re-checks the network and either queues the held request or opens a fresh
     * dialog with the same request.
     */
    private void showRetryDialog(final Request<IJRDataModel> request) {

        AlertDialog.Builder networkDlg = new AlertDialog.Builder(this);
        networkDlg.setTitle(getResources().getString(R.string.no_connection));
        networkDlg.setMessage(getResources().getString(R.string.no_internet));
        networkDlg.setPositiveButton(getResources().getString(R.string.network_retry_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
                if (AppUtils.isNetworkAvailable(AJRJarvisSplash.this)) {
                    RequestQueues.getDefaultQueue(getApplicationContext()).add(request);
                } else {
                    showRetryDialog(request);
                }
            }
        });

        networkDlg.show();
    }

    @Override
    protected void onDestroy() {
        // Drops the splash child views when the activity is destroyed.
        if (splashLayout != null) {
            splashLayout.removeAllViews();
        }
        super.onDestroy();
    }
    
    /**
     * Clearing the state of user as not verified if user skipped verification(in case Login screen was never shown
     */
    private void clearUnverifiedFlag(){
    	// Ends the user session only when the skipped-verification flag is set. The whole
    	// preference file is cleared either way, so the flag acts on one launch only.
    	SharedPreferences pref = getSharedPreferences("USER_NOT_VERIFIED", MODE_PRIVATE);
    	boolean isAccountNotVerified = pref.getBoolean("USER_SKIPPED_VERIFICATION", false);
    	if(isAccountNotVerified){
    		AppUtils.clearUserSession(this);
    	}
    	pref.edit().clear().commit();
    }
}
