/*
 * Runs the home screen: it gets the server, catalog and tab menu that the application object
 * holds, and otherwise loads them from file cache or network. If a server and catalog are already
 * known, onCreate restores the cached catalog and calls loadHomeData; if not, it loads the server
 * config. applyTabMenu builds the featured fragment and bottom bar, then calls fetchServerConfig,
 * which stores the selected server and requests the tab menu and catalog. The catalog reply
 * reaches onDataModelResponse. Bottom-bar taps, auth returns and deep-link intents all go through
 * openTab or openTabFromIntent, which swap fragments in frame_root_container. Push-inbox changes
 * refresh the updates badge, and a stored remind date spaces out the update prompt.
 */
package com.calnero.videocon.d2h;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.adapter.BottomMenuAdapter;
import com.calnero.videocon.d2h.app.CJRJarvisApplication;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.home.AccountFragment;
import com.calnero.videocon.d2h.home.CashWalletFragment;
import com.calnero.videocon.d2h.home.FeaturedFragment;
import com.calnero.videocon.d2h.home.GridFragment;
import com.calnero.videocon.d2h.home.SecondaryHomeFragment;
import com.calnero.videocon.d2h.home.UpdatesFragment;
import com.calnero.videocon.d2h.fragment.InboxFragment;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.CJRHorizontalListView;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.calnero.videocon.d2h.utils.FileReadWriteTask;
import com.calnero.videocon.d2h.utils.ImageLoaderHolder;
import com.lanvanix.sdk.Lanvanix;
import com.lanvanix.sdk.LanvanixFactory;
import com.urbanairship.richpush.RichPushManager;
import com.urbanairship.richpush.b_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calnero.paytm.common.cache.FileCache;
import net.calnero.paytm.common.entity.CJRContingency;
import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.CJRSearch;
import net.calnero.paytm.common.entity.CJRServer;
import net.calnero.paytm.common.entity.CJRServers;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRCatalog;
import net.calnero.paytm.common.entity.shopping.CJRCatalogItem;
import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;
import net.calnero.paytm.common.entity.tabbeddesign.CJRLocalBottomMenu;
import net.calnero.paytm.common.entity.tabbeddesign.CJRLocalBottomMenuItem;
import net.calnero.paytm.common.entity.tabbeddesign.CJRTabMenu;
import net.calnero.paytm.common.http.JsonPostRequest;
import net.calnero.paytm.common.http.PincodeCheckRequest;
import net.calnero.paytm.common.http.RequestParams;

import org.json.JSONObject;

public class AJRMainActivty extends BaseActivity implements AdapterView.OnItemClickListener,HomeNavigationCallback, GridFragment.GridPageListener,InboxFragment.OnInboxActionListener {
    /**
     * Index of the bottom tab that is currently selected. It stays -1 until setupBottomMenu finds
     * the featured tab, and openTab then sets it to each tab it opens, so onItemClick ignores a
     * tap on the tab already shown.
     */
    private int featuredPosition = -1;
    /**
     * Fragment now shown in frame_root_container. openTab hides the featured fragment but removes
     * any other fragment, so this field decides which of the two happens.
     */
    private Fragment currentFragment;
    /**
     * Tab menu entries, handed to FeaturedFragment under "EXTRA_FEATURED_CATEGORY"; they are
     * replaced each time applyTabMenu runs.
     */
    private ArrayList<? extends CJRCatalogItem> tabMenuItems = new ArrayList<CJRCatalogItem>();
    /**
     * Non-null only between registerNetworkReceiver and the next onPause, which unregisters it and
     * sets it back to null.
     */
    private NetworkStateReceiver networkReceiver;
    private CJRTabMenu tabMenu;
    private CJRHorizontalListView bottomBar;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private PushInboxListener pushInboxListener;
    private FeaturedFragment featuredFragment;
    private CJRLocalBottomMenu bottomMenu;
    /**
     * Grid unit from AppUtils; the content is padded by four of these whenever the edit bar
     * ("Clear All") is shown.
     */
    private int screenUnit;
    /**
     * Becomes true once a catalog reply has arrived in onDataModelResponse, and is passed to the
     * featured tab as "EXTRA_IS_CATALOG_UPDATED".
     */
    private boolean catalogUpdated;
    /**
     * Set only by selectFeaturedItem. While it is false, onResume registers the connectivity
     * receiver so that a reconnect retries fetchServerConfig.
     */
    private boolean featuredLoaded;
    /**
     * True for ten seconds after the first back press on the featured tab; a second press inside
     * that time closes the activity.
     */
    private boolean backPressedOnce;

    @Override protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	AppUtils.log("AJRMainActivty", "onCreate");

	fragmentManager = getSupportFragmentManager();
	contentFrame = (FrameLayout)findViewById(R.id.content_frame);
	// The home layout is inflated into the content_frame that the base activity provides, so the
	// views looked up below only exist after this line.
	contentFrame.addView(getLayoutInflater().inflate(R.layout.activity_main, null));
	setTitle(new StringBuilder().toString());

	progressBar = (ProgressBar)findViewById(R.id.item_loading_progressbar);
	com.apsalar.sdk.d.a(this, "YOUR_APSALAR_API_KEY", "YOUR_APSALAR_SECRET");
	trackAppOpen();
	// The application object carries the tab menu, server and catalog across activity instances,
	// so a re-created activity can skip the network.
	tabMenu = ((CJRJarvisApplication)getApplication()).getTabMenu();
	currentServer = ((CJRJarvisApplication)getApplication()).getServer();
	currentCatalog = ((CJRJarvisApplication)getApplication()).getCatalog();
	screenUnit = AppUtils.getGridUnit(this);
	pushInboxListener = new PushInboxListener();
	showHelpOverlayIfFirstLaunch();

	com.urbanairship.push.e.d();
	    registerPushToken();

        // Both server and catalog are needed because fetchCatalog and the fragment bundles read
        // them; if either is missing, only the server config is loaded here.
        if (currentServer != null && currentCatalog != null) {
            restoreCachedCatalog();
            loadHomeData();
        } else
            loadServerConfig();
    }

    @Override protected void onResume() {
	// Hides any spinner left visible by openAuthScreen or openTabFromIntent when the user comes
	// back from sign-in.
	if (progressBar != null)
	    progressBar.setVisibility(View.GONE);

	if (!featuredLoaded)
	    registerNetworkReceiver();

	// Retries the config on each resume until both server and catalog exist.
	if (currentServer == null || currentCatalog == null) {
	    loadServerConfig();
	}

	try {
	    RichPushManager.b().a(pushInboxListener);
	    // The badge is redrawn on child 3, the updates tab in buildBottomMenu's order. If
	    // bottomBar is still null because applyTabMenu has not run, the exception is caught below
	    // and the resume goes on.
	    if (bottomBar.getAdapter() != null)
		((BottomMenuAdapter)bottomBar.getAdapter()).updateInboxCount(bottomBar.getChildAt(3));
	} catch (Exception e) {
	    e.printStackTrace();
	}
	try {
	    // Featured items are made clickable again when the screen comes back into view.
	    featuredFragment = (FeaturedFragment)fragmentManager.findFragmentByTag("featured");
	    if (featuredFragment != null)
		featuredFragment.setItemsClickable(true);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	super.onResume();
    }

    private void registerNetworkReceiver() {
	// A new receiver is created on each call; onPause unregisters it, so the calls from onResume
	// never leave two registered.
	networkReceiver = new NetworkStateReceiver();
	IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	registerReceiver(networkReceiver, filter);
    }

    @Override protected void onPause() {
	// Unregisters before super.onPause so the receiver can't fire while the activity is paused;
	// setting null lets the next onResume register a fresh one.
	if (networkReceiver != null) {
	    unregisterReceiver(networkReceiver);
	    networkReceiver = null;
	}
	super.onPause();
	// The push listener is released and transient data cleared on a background thread, off the
	// main thread.
	new CleanupTask().execute();
    }

    private class CleanupTask extends AsyncTask<Void,Void,Void> {
	@Override protected Void doInBackground(final Void... arg0) {
	    RichPushManager.b().b(pushInboxListener);
	    AppUtils.clearTransientData();
	    return null;
	}
    }

    /**
     * Listens for connectivity broadcasts while the featured data has not yet loaded.
     */
    public class NetworkStateReceiver extends BroadcastReceiver {

	@Override public void onReceive(Context context, Intent intent) {
	    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

		// The extra defaults to false, so a broadcast without it counts as connected and triggers
		// the retry.
		boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

		// Retry loading once the connection is back, until the featured data is loaded
		if (!noConnectivity && !featuredLoaded) {
		    fetchServerConfig();
		}
	    }
	}
    }

    private void fetchTabMenu() {
	String url = ServerConfig.getInstance().getTabMenuUrl();

	// When offline, the request is handed over with this activity as listener, so its result
	// reaches onDataModelResponse rather than the inline handler.
	if (AppUtils.isNetworkAvailable(this))
	    RequestQueues.getDefaultQueue(getApplicationContext()).add(
			    (new PincodeCheckRequest(url, new Response.Listener() {
				// Online path: the reply stores the tab menu in the activity and application,
				// rebuilds the home UI through applyTabMenu, then writes the menu to the
				// "tab_menu" file that loadHomeData checks on later starts. Errors are ignored
				// here.
				@Override public void onResponse(Object arg0) {
				    handleTabMenuResponse((IJRDataModel)arg0);
				}

				public void handleTabMenuResponse(IJRDataModel paramIJRDataModel) {
				    try {
					if (paramIJRDataModel != null) {
					    if (paramIJRDataModel instanceof CJRTabMenu) {
						CJRTabMenu tabMenu = (CJRTabMenu)paramIJRDataModel;
						if (tabMenu != null) {
						    AJRMainActivty.this.tabMenu = tabMenu;
						    ((CJRJarvisApplication)getApplication()).setTabMenu(AJRMainActivty.this.tabMenu);
						    applyTabMenu();
						    FileReadWriteTask fileAssistant = new FileReadWriteTask(
								    AJRMainActivty.this, new FileAssistantCallback() {
								@Override public void onFileHeader(String paramString) {}

								@Override public void onDataLoaded(IJRDataModel paramIJRDataModel, String paramString) {}
							    }, 112, tabMenu,
											    "tab_menu");
						    // Written after applyTabMenu, so the UI does not wait for the file
						    // write.
						    fileAssistant.execute();
						}
					    }
					}
				    } catch (Exception e) {
				    }
				}

			    }, new Response.ErrorListener() {

				@Override public void onErrorResponse(VolleyError arg0) {

				}
			    }, new CJRTabMenu())));
	else
	    retryRequestWhenOnline(new PincodeCheckRequest(url, this, this, new CJRTabMenu()));

    }

    @Override protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
    }

    private void setupBottomBarHeight() {
	DisplayMetrics dm = getResources().getDisplayMetrics();
	RelativeLayout lytBottomBar = (RelativeLayout)findViewById(R.id.lyt_bottom_bar_container);

	// 60 dp becomes pixels using the screen density; for example, a density of 2.0 gives a bar 120
	// px tall.
	lytBottomBar.getLayoutParams().height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dm);
    }

    private void setupFeaturedFragment() {
	// The featured fragment is added once under the tag "featured", which selectFeaturedItem,
	// onResume, onActivityResult and reloadFeaturedFragment use to find it again.
	transaction = fragmentManager.beginTransaction();
	featuredFragment = new FeaturedFragment();
	Bundle bundle = new Bundle();
	bundle.putSerializable("EXTRA_FEATURED_CATEGORY", tabMenuItems);
	bundle.putSerializable("CACHED_CATALOG_DATA", currentCatalog);
	bundle.putSerializable("CACHED_SERVER_DATA", currentServer);
	featuredFragment.setArguments(bundle);
	transaction.add(R.id.frame_root_container, featuredFragment, "featured");
	transaction.commit();
	// Marks featured as shown, so later tab switches hide it rather than removing it.
	currentFragment = featuredFragment;

    }

    private void fetchServerConfig() {

	// The service list URL carries the default request params; offline, the request is parked
	// through retryRequestWhenOnline with this activity as listener.
	String serviceAPIUrl = "https://catalog.example/services" + RequestParams.getDefaultParams(getBaseContext(), true);

	if (AppUtils.isNetworkAvailable(this))
	    RequestQueues.getDefaultQueue(getApplicationContext()).add(
			    (new PincodeCheckRequest(serviceAPIUrl, new Response.Listener() {
				@Override public void onResponse(Object arg0) {
				    handleServerResponse((IJRDataModel)arg0);
				}

				public void handleServerResponse(IJRDataModel paramIJRDataModel) {
				    // The cast assumes the parser built a CJRServers, the model passed as the last
				    // request argument.
				    CJRServers serverList = (CJRServers)paramIJRDataModel;
				    CJRServer server = serverList.getSelectedServer();
				    // Nothing happens when no server is selected, so the tab menu and catalog
				    // requests wait for a later config load.
				    if (server != null) {
					AJRMainActivty.this.currentServer = serverList.getSelectedServer();
					((CJRJarvisApplication)getApplication()).setServer(AJRMainActivty.this.currentServer);
					// The server must be set here first: requestTabMenu reads its URL from
					// ServerConfig, and fetchCatalog reads currentServer.getCatalogUrl().
					ServerConfig.getInstance().setServer(AJRMainActivty.this.currentServer);
					saveSelectedServer();
					requestTabMenu();
					fetchCatalog();
					FileReadWriteTask fileAssistant = new FileReadWriteTask(AJRMainActivty.this,
									new FileAssistantCallback() {
									    @Override public void onFileHeader(String paramString) {}

									    @Override public void onDataLoaded(IJRDataModel paramIJRDataModel,
													    String paramString) {}
									}, 112, serverList,
									"server_list");
					// The whole server list, not only the selected server, is cached under
					// "server_list".
					fileAssistant.execute();
				    }
				}
			    }, new Response.ErrorListener() {
				@Override public void onErrorResponse(VolleyError arg0) {
				}
			    }, new CJRServers())));
	else
	    retryRequestWhenOnline(new PincodeCheckRequest(serviceAPIUrl, this, this, new CJRServers()));
    }

    private void saveSelectedServer() {
	ServerConfig.getInstance().setServer(currentServer);

	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	SharedPreferences.Editor editor = prefs.edit();
	// Only the server name is kept in preferences; commit writes it synchronously before
	// returning.
	editor.putString("selected server", currentServer.getServerName());
	editor.commit();
    }

    private void registerPushToken() {
	// Without an id the push token is not sent; the else branch only logs.
	String apid = com.urbanairship.push.e.b().j();
	if (apid != null) {
	    String url = ServerConfig.getInstance().getTagDeviceUrl();

	    Map<String,String> headers = new HashMap<String,String>();
	    headers.put("Content-Type", "application/json");

	    JSONObject jsonInput = new JSONObject();
	    try {
		// The body is a JSON object with one field, "token", holding the id.
		jsonInput.put("token", apid);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    AppUtils.log("tag", "url " + url);
	    AppUtils.log("tag", "Recieved apid " + apid);
	    // A null tag-device URL also skips the request. A success or failure reply is only logged
	    // and never retried.
	    if (url != null && apid != null) {

		url += RequestParams.getDefaultParams(this, false);

		AppUtils.log("tag", url);

		RequestQueues.getDefaultQueue(this).add(
				new JsonPostRequest(url, new Response.Listener() {
				    @Override public void onResponse(Object arg0) {
					onPushTokenRegistered((String)arg0);
				    }

				    public void onPushTokenRegistered(String arg0) {
					AppUtils.log("tag", "successfully sent apid:" + apid);
				    }
				}, new Response.ErrorListener() {
				    @Override public void onErrorResponse(VolleyError arg0) {
					AppUtils.log("tag", "Failure  sending apid:" + apid);
				    }
				}, new String(), null, headers, jsonInput.toString(), Request.Method.POST));
	    }
	} else
	    AppUtils.log("tag", "apid in null");

    }

    /**
     * Requires a non-null server. The catalog result arrives in onDataModelResponse.
     */
    private void fetchCatalog() {
	String catalogURL = currentServer.getCatalogUrl() + RequestParams.getDefaultParams(this, true);

	// When offline, the same request is handed to retryRequestWhenOnline so it can be sent once a
	// connection exists.
	if (AppUtils.isNetworkAvailable(this))
	    RequestQueues.getDefaultQueue(getApplicationContext()).add(
			    new PincodeCheckRequest(catalogURL, this, this, new CJRCatalog()));
	else
	    retryRequestWhenOnline(new PincodeCheckRequest(catalogURL, this, this, new CJRCatalog()));
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	// Taps before the bottom menu exists are ignored, and so is a tap on the tab already selected.
	if (bottomMenu != null && bottomMenu.getBottomMenuItems() != null) {
	    if (featuredPosition != position) {
		String urlType = bottomMenu.getBottomMenuItems().get(position).getUrlType();
		if (urlType != null) {
		    openTab(urlType, position);
		}
	    }
	}
    }

    private void openTab(String urlType, int clickPosition) {
	setBottomBarVisible(true);
	setToolbarVisible(true);
	// Wallet and updates need a signed-in user
	if (!hasSsoToken()
			&& (urlType.equalsIgnoreCase("wallet") || urlType
					.equalsIgnoreCase("updates"))) {
	    AppUtils.log("AJRMainActivty", "target class : " + AJRMainActivty.class.getName());
	    openAuthScreen(AJRMainActivty.class.getName(), urlType, clickPosition, false);

	} else {
	    Bundle bundle = new Bundle();
	    bundle.putSerializable("CACHED_CATALOG_DATA", currentCatalog);
	    bundle.putSerializable("CACHED_SERVER_DATA", currentServer);

	    // Selection and highlight change before the transaction, so the tab is marked even if its
	    // fragment takes time to appear.
	    featuredPosition = clickPosition;
	    highlightBottomTab(featuredPosition);
	    transaction = fragmentManager.beginTransaction();
	    // An existing featured fragment is reused and just shown again; a new one is created only
	    // if the "featured" tag finds nothing.
	    if (urlType.equalsIgnoreCase("featured")) {
		featuredFragment = (FeaturedFragment)fragmentManager.findFragmentByTag("featured");
		if (featuredFragment == null) {
		    featuredFragment = new FeaturedFragment();
		    featuredFragment.setArguments(bundle);
		}

		bundle.putSerializable("EXTRA_FEATURED_CATEGORY", tabMenuItems);
		bundle.putBoolean("EXTRA_IS_CATALOG_UPDATED", catalogUpdated);

		// Any other fragment is removed, since only the featured fragment is kept alive in the
		// background.
		if (currentFragment != null && !(currentFragment instanceof FeaturedFragment))
		    transaction.remove(currentFragment);
		transaction.show(featuredFragment);
		currentFragment = featuredFragment;
		setEditVisible(false);
		setContentPadding(0);
	    } else if (urlType.equalsIgnoreCase("deals")) {
		// Non-featured tabs hide the bottom bar and toolbar; the featured branch turns them back
		// on through the calls at the top.
		setBottomBarVisible(false);
		setToolbarVisible(false);
		SecondaryHomeFragment secondaryHomeFragment = new SecondaryHomeFragment();

		CJRCatalogItem catalogItem = null;
		// With no catalog the deals fragment gets a null category item.
		if (currentCatalog != null) {
		    catalogItem = currentCatalog.getHomeItem();
		}

		bundle.putSerializable("bundle_extra_category_item", catalogItem);

		bundle.putBoolean("bundle_extra_load_data", true);
		secondaryHomeFragment.setArguments(bundle);
		// The featured fragment is hidden so it keeps its state; any other current fragment is
		// dropped. The same rule repeats for wallet, account and updates.
		if (currentFragment == featuredFragment)
		    transaction.hide(featuredFragment);
		else
		    transaction.remove(currentFragment);
		transaction.add(R.id.frame_root_container, secondaryHomeFragment, "deals");
		currentFragment = secondaryHomeFragment;
		setEditVisible(false);
		setContentPadding(0);
	    } else if (urlType.equalsIgnoreCase("wallet")) {
		setBottomBarVisible(false);
		setToolbarVisible(false);
		CashWalletFragment cashWalletFragment = new CashWalletFragment();
		if (currentFragment == featuredFragment)
		    transaction.hide(featuredFragment);
		else
		    transaction.remove(currentFragment);
		cashWalletFragment.setArguments(bundle);
		transaction.add(R.id.frame_root_container, cashWalletFragment, "wallet");
		currentFragment = cashWalletFragment;
		setEditVisible(false);
		setContentPadding(0);
	    } else if (urlType.equalsIgnoreCase("account")) {
		setBottomBarVisible(false);
		setToolbarVisible(false);
		AccountFragment myAccountFrag = new AccountFragment();

		if (currentFragment == featuredFragment)
		    transaction.hide(featuredFragment);
		else
		    transaction.remove(currentFragment);
		myAccountFrag.setArguments(bundle);
		transaction.add(R.id.frame_root_container, myAccountFrag, "account");
		currentFragment = myAccountFrag;
		setEditVisible(false);
		setContentPadding(0);
	    } else if (urlType.equalsIgnoreCase("updates")) {
		setBottomBarVisible(false);
		setToolbarVisible(false);
		UpdatesFragment updateFrag = new UpdatesFragment();

		if (currentFragment == featuredFragment)
		    transaction.hide(featuredFragment);
		else
		    transaction.remove(currentFragment);
		updateFrag.setArguments(bundle);
		transaction.add(R.id.frame_root_container, updateFrag, "updates");
		currentFragment = updateFrag;
		// The updates tab shows the edit bar, padded by four grid units, only while the push inbox
		// holds at least one message. For example, a screenUnit of 12 gives 48 of padding.
		List<b_2> richPushInbox = RichPushManager.b().c().d().c();
		if (richPushInbox.size() > 0) {
		    setEditVisible(true);
		    setContentPadding(screenUnit * 4);
		} else
		    setEditVisible(false);
	    }
	    // One commit applies the remove or hide and the add or show together; an unknown urlType
	    // commits an empty transaction.
	    transaction.commit();
	}
    }

    private void initBottomMenu() {
	bottomMenu = buildBottomMenu();
	setupBottomMenu(bottomMenu);
    }

    private CJRLocalBottomMenu buildBottomMenu() {
	Resources resources = getResources();
	// Builds the four tabs in fixed order: featured (0), wallet (1), account (2) and updates (3).
	// navigateHome relies on index 0, and the badge updates rely on index 3.
	CJRLocalBottomMenu bottomMenu = new CJRLocalBottomMenu();
	ArrayList<CJRLocalBottomMenuItem> bottomMenuItems = new ArrayList<CJRLocalBottomMenuItem>();
	CJRLocalBottomMenuItem featuredItem = new CJRLocalBottomMenuItem();
	featuredItem.setName(resources.getString(R.string.bottom_menu_featured));
	featuredItem.setImageResId(R.drawable.bottom_menu_featured_icon_selector);
	featuredItem.setUrlType("featured");
	bottomMenuItems.add(featuredItem);

	CJRLocalBottomMenuItem walletItem = new CJRLocalBottomMenuItem();
	walletItem.setName(resources.getString(R.string.bottom_menu_wallet));
	walletItem.setImageResId(R.drawable.bottom_menu_wallet_icon_selector);
	walletItem.setUrlType("wallet");
	bottomMenuItems.add(walletItem);

	CJRLocalBottomMenuItem accountItem = new CJRLocalBottomMenuItem();
	accountItem.setName(resources.getString(R.string.bottom_menu_account));
	accountItem.setImageResId(R.drawable.bottom_menu_account_icon_selector);
	accountItem.setUrlType("account");
	bottomMenuItems.add(accountItem);

	CJRLocalBottomMenuItem updatesItem = new CJRLocalBottomMenuItem();
	updatesItem.setName(resources.getString(R.string.bottom_menu_updates));
	updatesItem.setImageResId(R.drawable.bottom_menu_updates_icon_selector);
	updatesItem.setUrlType("updates");
	bottomMenuItems.add(updatesItem);

	bottomMenu.setBottomMenuItems(bottomMenuItems);
	return bottomMenu;
    }

    private void setupBottomMenu(CJRLocalBottomMenu bottomMenu) {
	// A missing menu or item list leaves bottomBar unset, and the other methods that use it
	// null-check it or catch the exception.
	if (bottomMenu != null && bottomMenu.getBottomMenuItems() != null) {
	    ArrayList<CJRLocalBottomMenuItem> bottomMenuItems = bottomMenu.getBottomMenuItems();
	    bottomBar = (CJRHorizontalListView)findViewById(R.id.list_bottom_bar);
	    BottomMenuAdapter bottomMenuAdapter = new BottomMenuAdapter(this, bottomMenuItems);
	    bottomBar.setOnItemClickListener(this);
	    bottomBar.setAdapter(bottomMenuAdapter);
	    // Stops at the first "featured" type; with buildBottomMenu's order this sets
	    // featuredPosition to 0.
	    for (int i = 0; i < bottomMenuItems.size(); i++) {
		String urltype = bottomMenuItems.get(i).getUrlType();
		if (urltype != null && urltype.equalsIgnoreCase("featured")) {
		    featuredPosition = i;
		    AppUtils.log("AJRMainActivty", "Featured bottom menu position :" + featuredPosition);
		    break;
		}
	    }

	}
    }

    private void highlightBottomTab(int selectedPosition) {
	if (bottomBar != null && bottomBar.getAdapter() != null) {
	    // Only rows that currently have a view are styled; getChildAt returns null for the rest,
	    // and those are skipped. Exactly one tab ends up selected, or none if the index is out of
	    // range.
	    for (int i = 0; i < bottomBar.getAdapter().getCount(); i++) {
		View view = bottomBar.getChildAt(i);
		if (view != null) {
		    TextView textView = (TextView)view.findViewById(R.id.txt_tab);
		    ImageView imgView = (ImageView)view.findViewById(R.id.img_tab);

		    if (textView != null)
			textView.setSelected(i == selectedPosition);

		    if (imgView != null)
			imgView.setSelected(i == selectedPosition);
		}
	    }
	}

    }

    @Override public void onSearchQuery(String searchText) {
	String searchUrl = ServerConfig.getInstance().getSearchUrl();
	// The query text is appended as is, so "tv" gives the search URL followed by "tv".
	searchUrl += searchText;

	CJRSearch searchItem = new CJRSearch();
	searchItem.setSearchUrl(searchUrl);
	searchItem.setSearcKey(searchText);
	launchScreen("search", searchItem, null, 0, null, false, "search");
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
	// Each menu preparation resets the edit bar to hidden, labels it "Clear All" and pads the
	// content by four grid units.
	setEditVisible(false);
	setEditLabel("Clear All");
	setContentPadding(screenUnit * 4);
	return super.onPrepareOptionsMenu(menu);
    }

    @Override public void onDataModelResponse(IJRDataModel dataModel) {
	super.onDataModelResponse(dataModel);
	// Replies that arrive while the activity is finishing are ignored.
	if (dataModel != null && !isFinishing()) {
	    if (dataModel instanceof CJRCatalog) {
			currentCatalog = (CJRCatalog)dataModel;
			// Parent names are reset before the catalog is stored and handed to catalogHelper.
			currentCatalog.setParentNameItems(new ArrayList<>());
			catalogUpdated = true;
			((CJRJarvisApplication)getApplication()).setCatalog(currentCatalog);

			if (!isFinishing()){
				restoreCachedCatalog();
				catalogHelper.updateCatalog(currentCatalog);
			}
			// The catalog is saved under "catalog_list" after the in-memory update, so the screen
			// does not wait for the write.
			FileReadWriteTask fileAssistant = new FileReadWriteTask(this, new FileAssistantCallback() {
				@Override public void onFileHeader(String paramString) {}

				@Override public void onDataLoaded(IJRDataModel paramIJRDataModel, String paramString) {}
			}, 112, currentCatalog, "catalog_list");
			fileAssistant.execute();
	    } else if(dataModel instanceof CJRContingency){
	    	CJRContingency contingency = (CJRContingency)dataModel;
	    	// A positive status opens the maintenance web page, passing the current server and
	    	// catalog along, and finishes this activity. A false status is ignored.
	    	if(contingency != null && contingency.getStatus()){
	    		Intent intent = new Intent(this, AJRWebViewActivity.class);
				intent.putExtra("url", contingency.getUrl());
				intent.putExtra("title", contingency.getMessage());
				intent.putExtra("From", "Contingency");
				intent.putExtra("Maintenance", true);
				intent.putExtra("Close", contingency.getClose());
				intent.putExtra("current_server", currentServer);
				intent.putExtra("current_catalog", currentCatalog);
				
				startActivity(intent);
				finish();
	    	}
	    	
	    }
	}
    }

    public void selectFeaturedItem() {
	if (!isFinishing()) {
	    try {
		featuredFragment = (FeaturedFragment)fragmentManager.findFragmentByTag("featured");
		// Runs only once: setting featuredLoaded also stops onResume from registering the
		// connectivity retry. An empty tab list throws on get(0), which the catch below absorbs.
		if (featuredFragment != null && !featuredLoaded) {
		    featuredLoaded = true;
		    featuredFragment.onItemSelected((CJRItem)tabMenu.getTabMenuItems().get(0));
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	}

    }

    /**
     * A 410 or 401 message goes to handleAuthError with this class as the return target.
     * "parsing_error" gets the parsing dialog. Any other message not covered by handleVolleyError
     * gets a generic dialog showing the URL. A null message is only reported.
     */
    @Override public void onErrorResponse(VolleyError error) {
	// The error is reported for tracking before any handling, including null or empty messages.
	ApsalarTracker.reportVolleyError(error);

	super.onErrorResponse(error);
	if (error != null) {
	    try {
		if (error.getMessage() != null)
		    error.printStackTrace();

		// An empty message skips the auth branch; only exact "410" or "401", in any case, count as
		// auth errors.
		if (!TextUtils.isEmpty(error.getMessage())
				&& (error.getMessage().equalsIgnoreCase("410") || error.getMessage()
								.equalsIgnoreCase("401"))) {
		    AppUtils.handleAuthError(this, error, AJRMainActivty.class.getName(), null, false);
		} else if (error.getMessage() != null && !AppUtils.handleVolleyError(this, error)) {
		    if (error.getMessage() != null && error.getMessage().equalsIgnoreCase("parsing_error")) {
			AppUtils.showParsingError(this, error.getUrl());
		    } else {
			String msg = getResources().getString(R.string.network_error_message) + " " + error.getUrl();
			AppUtils.showAlert(this, getResources().getString(R.string.network_error_heading),
					msg);
		    }
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    private void openAuthScreen(String className, String fragmentType, int fragmentPosition, boolean isRegister) {
	// Session values and the stored product message are cleared first, so the sign-in screen
	// starts without a user.
	clearSessionPrefs();
	clearProductMessage();
	if (progressBar != null) {
	    progressBar.setVisibility(View.VISIBLE);
	}
	Intent intent = new Intent(this, AJRAuthActivity.class);
	if (className != null)
	    intent.putExtra("resultant activity", className);
	if (fragmentType != null)
	    intent.putExtra("resultant fragment type", fragmentType);
	// The position is always sent, -1 included; onNewIntent reads it back with the type to reopen
	// the tab.
	intent.putExtra("resultant fragment position", fragmentPosition);
	if (isRegister) {
	    intent.putExtra("sign_in_sign_up_with_step_2", true);
	}
	startActivity(intent);
    }

    private boolean hasSsoToken() {
	String ssoToken = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString(
		"sso_token=", null);
	// Counts as signed in only for a non-empty value under "sso_token=", the key that
	// clearSessionPrefs sets to null.
	return ssoToken != null && ssoToken.length() > 0;
    }

    /**
     * Logs out of Lanvanix and clears the last bargained product message.
     */
    private void clearProductMessage() {
	Lanvanix lanvaNix = LanvanixFactory.createInstance(this, "YOUR_APP_ID_HERE");
	if (lanvaNix != null)
	    lanvaNix.logout();

	AppUtils.log("MessageHelper", "Clearing product message in history");
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	SharedPreferences.Editor editor = prefs.edit();

	// A null value passed to putString removes the key from preferences.
	editor.putString("last_bargained_product_details_message", null);
	editor.commit();
    }

    /**
     * Clear session specifc values from shared preferences.
     */
    private void clearSessionPrefs() {
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	SharedPreferences.Editor editor = prefs.edit();

	editor.putString("sso_token=", null);
	editor.putString("first name", null);
	editor.putString("last name", null);
	editor.putString("email", null);
	editor.putString("mobile", null);

	editor.commit();

        //clear frequent order list
        FileCache.deleteFile(this,"frequent_order_list");
    }

    @Override public void onGridRefresh() {
	if (catalogHelper != null) {
	    // The catalog is shown before navigateToSelectedItem, so the navigation happens on the
	    // visible catalog.
	    showCatalog(true);
	}
	if(catalogHelper != null){
		catalogHelper.navigateToSelectedItem();
	}
    }
    

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	if (resultCode == RESULT_OK) {
	    // Only these request codes, with RESULT_OK, reach the featured fragment; the sign-in
	    // request 111 from openTabFromIntent is not forwarded.
	    if (requestCode == 1
			    || requestCode == 2
			    || requestCode == 3
			    || requestCode == 100) {
		featuredFragment = (FeaturedFragment)fragmentManager.findFragmentByTag("featured");
		if (featuredFragment != null) {
		    featuredFragment.onResultReceived(requestCode, data);
		}
	    }
	}
    }

    private void trackAppOpen() {

	ApsalarTracker.trackEvent("AppOpen", 2);
	// Each open logs one general event and one signed-in or signed-out event.
	if (CartPrefs.getSsoToken(this) != null) {
	    ApsalarTracker.trackEvent("AppOpenSignIn", 2);
	} else {
	    ApsalarTracker.trackEvent("AppOpenSignOut", 2);
	}

	// Track the first app open of each day
	SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
	// The date is eight digits of day, month and year. It changes once per calendar day, so the
	// unique event fires on the first open each day.
	String currentDate = sdf.format(new Date());
	String lastAppOpenDate = PreferenceManager.getDefaultSharedPreferences(this).getString(
		"LastAppOpenDate", null);
	if (lastAppOpenDate == null || !lastAppOpenDate.equalsIgnoreCase(currentDate)) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    SharedPreferences.Editor editor = prefs.edit();

	    editor.putString("LastAppOpenDate", currentDate);
	    editor.commit();
	    ApsalarTracker.trackEvent("AppOpenUnique", 2);
	}
    }

    @Override protected void onDestroy() {
	com.apsalar.sdk.d.c();
	super.onDestroy();
    }

    @Override protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	String fragmentUrlType = null;
	int fragmentPosition = -1;

	// A home request from the category menu switches back to the featured tab before the other
	// extras are read.
	boolean isFromCatalog = intent.getBooleanExtra(
			    "launch_home_from_category_menu", false);
	    if (isFromCatalog)
		navigateHome();
	
	if (intent != null && intent.hasExtra("resultant fragment type")) {
	    fragmentUrlType = intent.getStringExtra("resultant fragment type");
	}
	if (intent != null && intent.hasExtra("resultant fragment position")) {
	    fragmentPosition = intent.getIntExtra("resultant fragment position", -1);
	}
	
	// Set when sign-in returns here, so the tab that asked for sign-in is opened again.
	if (fragmentUrlType != null) {
	    openTab(fragmentUrlType, fragmentPosition);
	}
	
	// Tells the featured fragment that setup is complete; lookup failures are caught and logged.
	boolean clearMobileData = intent.getBooleanExtra("CLEAR_MOBILE_DATA", false);
	if(clearMobileData){
		try {
			featuredFragment = (FeaturedFragment)fragmentManager.findFragmentByTag("featured");
			if (featuredFragment != null)
				featuredFragment.onSetupComplete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	boolean deepLinking = intent.getBooleanExtra("is_deep_linking_data", false);
	if(deepLinking){
		// A deep-link launch also sends the app-launch lead, so a maintenance notice can redirect
		// before the screen opens.
		sendAppLaunchLead();
	}
	openTabFromIntent(intent);

    }

    /**
     * The response model is CJRContingency, so a positive status redirects through onDataModelResponse.
     * Only a 503 error shows a dialog; other errors are ignored.
     */
    private void sendAppLaunchLead() {
        String url = ServerConfig.getInstance().getLeadApiOnAppLaunchUrl();
        url = appendDefaultParams(url);
        String cartId = CartPrefs.getCartId(this);
        // The cart id is added only when one is stored, after the default params.
        if (!TextUtils.isEmpty(cartId))
            url += "&cart_id=" + cartId;
        // This activity receives the reply through onDataModelResponse.
        RequestQueues.getDefaultQueue(getApplicationContext()).add(
                new PincodeCheckRequest(url, this, new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {

                        if (!TextUtils.isEmpty(error.getMessage())
                                && error.getMessage().equalsIgnoreCase("503")) {
                            String message = getResources().getString(R.string.contingency_503_message);
                            String title = getResources().getString(R.string.contingency_503_title);
                            AppUtils.showAlert(AJRMainActivty.this, title, message);
                        }
                    }
                }, new CJRContingency()));
    }

    private String appendDefaultParams(String mainUrl) {
	String defaultParams = RequestParams.getDefaultParams(getBaseContext(), false);
	// Plain concatenation: the default params go right after the given URL.
	return mainUrl + defaultParams;
    }

    private void openTabFromIntent(Intent intent) {
	try {
	    boolean deepLinking = intent.getBooleanExtra("is_deep_linking_data", false);
	    // Deep links carry a CJRHomePageItem. A missing item throws here and is caught below, so
	    // the intent is ignored.
	    if (deepLinking) {
		CJRHomePageItem item = (CJRHomePageItem)intent.getSerializableExtra("deep_linking_data");
		String urlType = item.getURLType();
		if (!TextUtils.isEmpty(urlType)) {

		    // Targets that need no sign-in open directly, tagged with the origin "deeplinking".
		    if (!isAuthRequired(urlType)) {
			launchScreen(urlType, item, "", 0, null, false,"deeplinking");
		    } else {
			Intent authIntent = new Intent(this, AJRAuthActivity.class);
			String className = getActivityClassName(urlType);
			if (className != null) {
			    authIntent.putExtra("resultant activity", className);
			}
			// These five types get the home item passed through sign-in in a bundle; my_orders
			// gets a target class but no bundle.
			if (urlType.equalsIgnoreCase("order_summary")
					|| urlType.equalsIgnoreCase("cart")
					|| urlType.equalsIgnoreCase("cash_ledger")
					|| urlType.equalsIgnoreCase("cash_wallet")
					|| urlType.equalsIgnoreCase("profile")) {
			    Bundle bandle = new Bundle();
			    bandle.putSerializable("extra_home_data", item);
				bandle.putString("origin","deeplinking");
			    authIntent.putExtra("resultant activity_bundle", bandle);
			}
			authIntent.putExtra("sign_in_sign_up_with_step_2", true);
			authIntent.putExtra("current_server", currentServer);
			authIntent.putExtra("current_catalog", currentCatalog);
			// Request code 111 is not among those onActivityResult forwards. The spinner is shown
			// until onResume hides it.
			startActivityForResult(authIntent, 111);
			if (progressBar != null) {
			    progressBar.setVisibility(View.VISIBLE);
			}
		    }
		}

	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private boolean isAuthRequired(String urlType) {
	if (urlType != null) {
	    // These six types need sign-in only when CartPrefs has no SSO token. For example, "cart"
	    // with no token gives true, "cart" with a token gives false, and any other type gives
	    // false.
	    if ((urlType.equalsIgnoreCase("order_summary")
			    || urlType.equalsIgnoreCase("my_orders")
			    || urlType.equalsIgnoreCase("cash_ledger")
			    || urlType.equalsIgnoreCase("cart")
			    || urlType.equalsIgnoreCase("cash_wallet") || urlType
				    .equalsIgnoreCase("profile"))) {
		return (CartPrefs.getSsoToken(this) == null);
	    }
	}
	return false;
    }

    private String getActivityClassName(String urlType) {
	if (urlType != null) {
	    // Maps the same six types to the activity sign-in should open; any other type gives null,
	    // and no "resultant activity" extra is added.
	    if (urlType.equalsIgnoreCase("order_summary")) {
		return AJROrderSummaryActivity.class.getName();
	    } else if (urlType.equalsIgnoreCase("my_orders")) {
		return AJROrders.class.getName();
	    } else if (urlType.equalsIgnoreCase("cart")) {
		return AJRShoppingCart.class.getName();
	    } else if (urlType.equalsIgnoreCase("cash_ledger")) {
		return AJRLedger.class.getName();
	    } else if (urlType.equalsIgnoreCase("cash_wallet")) {
		return AJRCashWalletActivity.class.getName();
	    } else if (urlType.equalsIgnoreCase("profile")) {
		return AJRProfileActivity.class.getName();
	    }
	}

	return null;
    }

    @Override public void onNetworkRetry() {
	loadHomeData();
    }

    private void loadHomeData() {
        // The lead request goes out first. The tab menu then comes from memory, then the
        // "tab_menu" file, then the network.
        sendAppLaunchLead();
	if (tabMenu == null) {
	    if (FileCache.exists(this, "tab_menu"))
		new LoadCachedTabMenuTask().execute();
	    else
		fetchTabMenu();
	} else {
	    applyTabMenu();
	}
	// The update check runs at once, without waiting for the tab menu to load.
	checkForUpdate();
    }

    private class LoadCachedTabMenuTask extends AsyncTask<Void,Void,Void> {

	@Override protected Void doInBackground(Void... params) {
	    // The file is read on a background thread; onPostExecute then runs on the main thread,
	    // where touching views is allowed.
	    tabMenu = (CJRTabMenu)FileCache.loadModel(AJRMainActivty.this, "tab_menu");
	    return null;
	}

	@Override protected void onPostExecute(Void result) {
	    // A file that fails to load falls back to the network fetch.
	    if (tabMenu == null)
		fetchTabMenu();
	    else
		applyTabMenu();
	}
    }

    private void applyTabMenu() {
	try {
	    // Each step needs the one before it: the fragment needs tabMenuItems and the bottom menu
	    // needs the layout. An exception skips all later steps, including the config fetch.
	    tabMenuItems = tabMenu.getTabMenuItems();
	    setupFeaturedFragment();
	    setupBottomBarHeight();
	    initBottomMenu();
	    // Starts the server, catalog and tab-menu refresh. Its tab-menu reply does not call
	    // applyTabMenu again, so the two calls don't loop.
	    fetchServerConfig();
	    // A deep link in the launching intent is handled only after the home UI exists.
	    openTabFromIntent(getIntent());
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    @Override public void onHomeReload() {
	reloadFeaturedFragment();

    }

    public void reloadFeaturedFragment() {
	featuredFragment = (FeaturedFragment)fragmentManager.findFragmentByTag("featured");
	if (featuredFragment != null)
	    featuredFragment.reloadHomeFragment();

    }

    private void requestTabMenu() {

	String url = ServerConfig.getInstance().getTabMenuUrl();
	if (AppUtils.isNetworkAvailable(this))
	    RequestQueues.getDefaultQueue(getApplicationContext()).add(
			    new PincodeCheckRequest(url, new Response.Listener() {
				@Override public void onResponse(Object arg0) {
				    handleTabMenuResponse((IJRDataModel)arg0);
				}

				// Unlike fetchTabMenu, this reply does not rebuild the UI. It stores and caches
				// the new menu and selects the first featured item.
				public void handleTabMenuResponse(IJRDataModel paramIJRDataModel) {
				    if (paramIJRDataModel != null) {
					if (paramIJRDataModel instanceof CJRTabMenu) {
					    CJRTabMenu tabMenu = (CJRTabMenu)paramIJRDataModel;
					    AJRMainActivty.this.tabMenu = tabMenu;
					    ((CJRJarvisApplication)getApplication()).setTabMenu(AJRMainActivty.this.tabMenu);
					    selectFeaturedItem();
					    FileReadWriteTask fileAssistant = new FileReadWriteTask(AJRMainActivty.this,
									    new FileAssistantCallback() {
										@Override public void onFileHeader(String paramString) {}

										@Override public void onDataLoaded(IJRDataModel paramIJRDataModel,
														String paramString) {}
									    }, 112, tabMenu,
									    "tab_menu");
					    fileAssistant.execute();
					}
				    }

				}

			    }, new Response.ErrorListener() {

				@Override public void onErrorResponse(VolleyError error) {
				}
			    }, new CJRTabMenu()));
	else
	    retryRequestWhenOnline(new PincodeCheckRequest(url, this, this, new CJRTabMenu()));

    }

    @Override public void onBackPressed() {
	// Back first closes the catalog overlay, then returns from any other tab to featured, and only
	// on the featured tab counts toward exit.
	if (catalogHelper != null && catalogHelper.isVisible())
	    showCatalog(false);
	else if(!(currentFragment instanceof FeaturedFragment)){
		navigateHome();
	}else if (backPressedOnce) {
	    super.onBackPressed();
	} else {
	    // The flag resets after 10000 ms, so two presses more than ten seconds apart each show the
	    // toast again.
	    backPressedOnce = true;
	    Toast.makeText(this, "Press again to close Shopfront", Toast.LENGTH_SHORT).show();
	    (new Handler()).postDelayed(new Runnable() {
		@Override public void run() {
		    backPressedOnce = false;
		}
	    }, 10000);
	}
    }

    public void navigateHome() {
	if(!(currentFragment instanceof FeaturedFragment)){
		try{
			// Opens tab 0, the featured tab in buildBottomMenu's order. A missing bottom menu
			// throws and is caught below.
			String urlType = bottomMenu.getBottomMenuItems().get(0).getUrlType();
			if (urlType != null) {
			    openTab(urlType, 0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    }

    @Override public void onMessagesChanged() {
	if (bottomBar.getAdapter() != null)
	    ((BottomMenuAdapter)bottomBar.getAdapter()).updateInboxCount(bottomBar.getChildAt(3));

	// An empty inbox hides the edit bar, since there is nothing left to clear.
	List<b_2> richPushInbox = RichPushManager.b().c().d().c();
	if (richPushInbox.size() < 1)
	    setEditVisible(false);
    }

    public class PushInboxListener implements RichPushManager.a_2 {

	/**
	 * Refreshes the inbox badge on the updates tab and reloads the updates fragment if it has been
	 * added.
	 */
	@Override public void a(boolean arg0) {
	    if (bottomBar != null && bottomBar.getAdapter() != null)
		((BottomMenuAdapter)bottomBar.getAdapter()).updateInboxCount(bottomBar.getChildAt(3));

	    UpdatesFragment updateFragment = (UpdatesFragment)fragmentManager.findFragmentByTag("updates");

	    if (updateFragment != null)
		updateFragment.refreshNotifications();
	}

	@Override public void b(boolean arg0) {
	}
    }

    private void showHelpOverlayIfFirstLaunch() {
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	// The flag defaults to true and is written false before the overlay starts, so the overlay
	// shows on the first launch only.
	boolean isFirstLaunch = prefs.getBoolean("home_first_launch", true);
	if (isFirstLaunch) {
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putBoolean("home_first_launch", false);
	    editor.commit();
	    Intent intent = new Intent(this, AJRHelpOverlay.class);
	    intent.putExtra("parent_activity", AJRMainActivty.class.getName());
	    startActivity(intent);
	}
    }

    @Override public void onEditViewClick(View view) {
	super.onEditViewClick(view);
	AppUtils.log("tag", "edit view clicked");

	try {
	    UpdatesFragment updateFragment = (UpdatesFragment)fragmentManager.findFragmentByTag("updates");
	    // The click is passed to the updates fragment only when that fragment has been added.
	    if (updateFragment != null) {
		updateFragment.onEditViewClick(view);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    @Override public void setEditMode(boolean operation) {
	setEditVisible(operation);
    }

    @Override public void onTrimMemory(int level) {
	try {
	    // Failures while clearing the image cache are ignored, so the super call still runs.
	    ImageLoaderHolder.INSTANCE.clearMemoryCache();
	} catch (Exception e) {

	}
	super.onTrimMemory(level);
    }

    @Override public void onLowMemory() {
	try {
	    ImageLoaderHolder.INSTANCE.clearMemoryCache();
	} catch (Exception e) {

	}
	ImageLoaderHolder.INSTANCE.clearMemoryCache();
	super.onLowMemory();
    }

    private void checkForUpdate() {
	try {
	    String version = null;
	    try {
		// If the package is not found, version stays null and the check below skips the prompt.
		version = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
	    } catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	    }
	    String updated = ServerConfig.getInstance().getAndroidUpdatedVersion();

	    if (!TextUtils.isEmpty(updated) && !TextUtils.isEmpty(version)) {
		// Compare versions as digit strings padded to the same length
		String current = version.replace(".", "");
		// Dots are removed and the shorter string is padded with zeros on the right. For example,
		// current "1.2" and updated "1.2.1" become "12" and "121"; "12" is padded to "120", and
		// 121 > 120 shows the prompt.
		updated = updated.replace(".", "");
		while(current.length() > updated.length()){
		    updated += "0";
		}
		while(updated.length() > current.length()){
		    current += "0";
		}
		int updatedVersion = Integer.parseInt(updated);
		int currentVersion = Integer.parseInt(current);
		Calendar date = Calendar.getInstance();
		long currentDate = date.getTimeInMillis();
		long remindDate = -1;

		String savedRemindDate = getStringPreference("remind_date");
		// An absent preference reads as "" and keeps remindDate at -1, so the prompt can show at
		// once.
		if (savedRemindDate != null && savedRemindDate.length() > 0) {
		    remindDate = Long.parseLong(getStringPreference("remind_date"));
		}
		// The prompt needs a higher version and either no saved reminder or a reminder time
		// already reached. A non-numeric version throws and is caught below.
		if (updatedVersion > currentVersion && (remindDate == -1 || (currentDate >= (remindDate)))) {
		    showUpdateDialog(this);

		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private void showUpdateDialog(Context inContext) {
	AlertDialog.Builder UpdateDialogBuilder = new AlertDialog.Builder(inContext);
	UpdateDialogBuilder.setTitle(R.string.app_name);
	UpdateDialogBuilder.setMessage(R.string.download_app_message);

	UpdateDialogBuilder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int id) {
		// The update button opens the store listing for this package, using a market URI.
		Intent RateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.calnero.videocon.d2h"));
		dialog.dismiss();
		inContext.startActivity(RateIntent);

	    }
	});

	// Declining postpones the reminder by 24 hours
	UpdateDialogBuilder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
	    // Saves now plus 24 hours, in epoch milliseconds, as the next time checkForUpdate may show
	    // the prompt.
	    public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		Calendar CurrentDate = Calendar.getInstance();
		CurrentDate.add(Calendar.HOUR, 24);
		savePreference("remind_date", String.valueOf(CurrentDate.getTimeInMillis()));
	    }
	});

	// The dialog can't be cancelled, so the user must press update or decline.
	UpdateDialogBuilder.setCancelable(false);

	UpdateDialogBuilder.show();
    }

    private void savePreference(String key, String value) {
	SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
	SharedPreferences.Editor editor = preference.edit();
	editor.putString(key, value);
	// commit writes synchronously, so the next getStringPreference already sees the value.
	editor.commit();
    }

    private String getStringPreference(String key) {
	SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
	// Returns "" rather than null when the key is missing.
	return preference.getString(key, "");
    }
}
