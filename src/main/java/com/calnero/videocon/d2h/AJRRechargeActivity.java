/*
 * Builds a single-page recharge screen fixed to the DTH catalog. onCreate inflates the recharge
 * layout into the inherited content frame and hides the separators. It then restores the server
 * and catalog cached on the application object, or calls loadServerConfig when either is missing,
 * and always finishes with setupViewPager. setupViewPager also requests the server list; a
 * selected server that comes back is stored on the application, in ServerConfig, in default shared
 * preferences and in a file. Network failures go through onErrorResponse, while onResume and
 * onPause keep the frequent-order list in step with the login token.
 */
package com.calnero.videocon.d2h;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.adapter.HomePagerAdapter;
import com.calnero.videocon.d2h.app.CJRJarvisApplication;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.fragment.BaseRechargeFragment2;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.calnero.videocon.d2h.utils.FileReadWriteTask;
import com.calnero.videocon.d2h.widget.SmartViewPager;
import com.calnero.videocon.d2h.widget.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import net.calnero.paytm.common.entity.CJRServer;
import net.calnero.paytm.common.entity.CJRServers;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;
import net.calnero.paytm.common.http.PincodeCheckRequest;
import net.calnero.paytm.common.http.RequestParams;

public class AJRRechargeActivity extends RechargePagerActivity{

	private TextView pagerTitleView;
	/**
	 * Grid unit from AppUtils.getGridUnit; padding is half of it, so a unit of 20 gives padding
	 * 10.
	 */
	private int screenUnit;
	private int padding;
	private View pagerSeparator;
	private View pagerTitleBottomSeparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("RechargeLog", "onCreate()");

		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		contentFrame.addView(getLayoutInflater().inflate(R.layout.recharge_base, null));

		pagerTitleView = (TextView) findViewById(R.id.txt_pager_title);

		screenUnit = AppUtils.getGridUnit(this);
		padding = screenUnit / 2;

		pagerSeparator = findViewById(R.id.pager_separator);
		if (pagerSeparator != null) {
			pagerSeparator.setVisibility(View.GONE);
		}

		pagerTitleBottomSeparator = findViewById(R.id.pager_title_bottom_separator);
		if (pagerTitleBottomSeparator != null) {
			pagerTitleBottomSeparator.setVisibility(View.GONE);
		}
		// Both values are fixed here, and "dth" is what selects the DTH branch in setupViewPager.
		catalogId = "https://catalog.store.example/v1/mobile/DTH/18";

		currentUrl = "dth";
		isLoading = false;

		currentServer=((CJRJarvisApplication) getApplication()).getServer();
		currentCatalog=((CJRJarvisApplication) getApplication()).getCatalog();
		Log.d("RechargeLog", "getCachedServerData() elseyyy");

		// Both cached objects must be present to skip the config request; if either is null the
		// whole config is loaded again.
		if(currentServer!=null && currentCatalog!=null){
			Log.d("RechargeLog", "getCachedServerData() else");
			restoreCachedCatalog();
			sendUrlToFragment(catalogId, currentUrl);
		}else{
			Log.d("RechargeLog", "getCachedServerData()");

			loadServerConfig();
		}
		// Runs on both branches, and because it calls loadServerList2 the server list is requested
		// on every onCreate, even when cached data was restored.
		setupViewPager();
	}

	private void loadServerList2() {
		Log.i("RechargeLog", "loadServerList()");


		final String url = "https://catalog.store.example/services" + RequestParams.getDefaultParams(this.getBaseContext(), true);
		// Offline, the request is not sent now but handed to retryRequestWhenOnline with this
		// activity as both listeners, so its result reaches the activity's own methods rather than
		// the anonymous listener below.
		if (AppUtils.isNetworkAvailable(this)) {

			RequestQueues.getDefaultQueue(this.getApplicationContext()).add(
					new PincodeCheckRequest(url, new Response.Listener<IJRDataModel>() {
						@Override
						public void onResponse(IJRDataModel object) {

							onServerListReceived(object);
						}

						public void onServerListReceived(IJRDataModel response) {
							// The cast holds because the request is built with a new CJRServers as
							// its model.
							CJRServers serverList = ((CJRServers) response);
							CJRServer selected = serverList.getSelectedServer();
							// With no selected server nothing is stored and the list is not
							// written to file.
							if (selected != null) {
								currentServer = serverList.getSelectedServer();
								((CJRJarvisApplication) getApplication()).setServer(currentServer);
								ServerConfig.getInstance().setServer(currentServer);
								saveSelectedServer();
								// Persist the received server list
								FileReadWriteTask fileAssistant = new FileReadWriteTask(AJRRechargeActivity.this, new FileAssistantCallback() {
									@Override
									public void onFileHeader(String fileHeader) {
									}

									@Override
									public void onDataLoaded(IJRDataModel dataModel, String fileHeader) {
									}
								}, 112, serverList, "server_list");
								fileAssistant.execute();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							AJRRechargeActivity.this.onErrorResponse(error);
						}
					}, new CJRServers()));

		} else {
			PincodeCheckRequest request = new PincodeCheckRequest(url, this, this,
					new CJRServers());
			retryRequestWhenOnline(request);
		}
	}
	/**
	 * Needs currentServer to be non-null; commit writes the name synchronously under the key
	 * "selected server".
	 */
	private void saveSelectedServer() {
		ServerConfig.getInstance().setServer(currentServer);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString("selected server", currentServer.getServerName());
		prefEditor.commit();
	}
	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}


	@SuppressWarnings("deprecation")
	private void setupViewPager() {
		loadServerList2();
		// The adapter gets a one-item list whose URL and type come from catalogId and currentUrl.
		ArrayList<CJRHomePageItem> homePageItemList = new ArrayList<CJRHomePageItem>();
		CJRHomePageItem pageItem = new CJRHomePageItem();
		View v = findViewById(R.id.pager_separator);
		if (v != null) {
			v.setVisibility(View.GONE);
		}

		pageItem.setUrl(catalogId);
		pageItem.setUrlType(currentUrl);

		homePageItemList.add(pageItem);
		final List<String> titles = new ArrayList<String>();
		viewPager = (SmartViewPager) findViewById(R.id.view_pager);

		final TabPageIndicator tabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_page_indicator);
		int unit = AppUtils.getGridUnit(this);

		// The tab strip is sized to two grid units, though every matched branch below hides it.
		tabPageIndicator.getLayoutParams().height = unit * 2;
		// Matching ignores case and accepts either underscore or hyphen forms. "recharges" names
		// the page but adds no title, and an unmatched value leaves both the page name and titles
		// unset; for "dth" the result is one title "DTH" plus the header text.
		if (!TextUtils.isEmpty(currentUrl)) {
			if (currentUrl.equalsIgnoreCase("recharges")) {
				catalogName = "Mobile";
				pageItem.setName("Recharges");
				tabPageIndicator.setVisibility(View.GONE);
			} else if (currentUrl.equalsIgnoreCase("mobile_prepaid") || currentUrl.equalsIgnoreCase("mobile-prepaid")) {
				catalogName = "Mobile";
				pageItem.setName("Mobile");
				titles.add("Mobile");
				tabPageIndicator.setVisibility(View.GONE);
			} else if (currentUrl.equalsIgnoreCase("datacard_prepaid") || currentUrl.equalsIgnoreCase("datacard-prepaid")) {
				catalogName = "Data Card";
				pageItem.setName("Data Card");
				titles.add("Data Card");
				tabPageIndicator.setVisibility(View.GONE);
			} else if (currentUrl.equalsIgnoreCase("dth")) {
				titles.add("DTH");
				catalogName = "DTH";

				pageItem.setName("DTH");
				pagerTitleView.setText("Skyview TV Recharge");
				tabPageIndicator.setVisibility(View.GONE);
			} else if (currentUrl.equalsIgnoreCase("tollcard")) {
				catalogName = "Toll Card";

				pageItem.setName("Toll Card");
				titles.add("Toll Card");
				tabPageIndicator.setVisibility(View.GONE);
			} else if (currentUrl.equalsIgnoreCase("mobile_postpaid") || currentUrl.equalsIgnoreCase("mobile-postpaid")) {
				catalogName = "Mobile";
				pageItem.setName("Mobile");
				titles.add("Mobile");
				tabPageIndicator.setVisibility(View.GONE);
			} else if (currentUrl.equalsIgnoreCase("datacard_postpaid") || currentUrl.equalsIgnoreCase("datacard-postpaid")) {
				catalogName = "Data Card";
				pageItem.setName("Data Card");
				titles.add("Data Card");
				tabPageIndicator.setVisibility(View.GONE);
			}
		}

		pagerAdapter = new HomePagerAdapter(getApplicationContext(), getSupportFragmentManager(), homePageItemList,
				false, viewPager, frequentOrderList);
		viewPager.setAdapter(pagerAdapter);
		AppUtils.applyFont(getApplicationContext(), pagerTitleView, 0);
		// Left padding screenUnit/2 equals padding, so all four sides match; height is two units
		// plus 2, e.g. unit 20 gives 42.
		pagerTitleView.setPadding(screenUnit/2, padding, padding, padding);

		pagerTitleView.getLayoutParams().height = (screenUnit * 2) + 2;

		tabPageIndicator.setViewPager(viewPager);
		tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// The title at the selected position becomes catalogName, and the banner is loaded
				// into the current page's WebView only when that page is a BaseRechargeFragment2.
				catalogName = titles.get(position);
				Fragment currentItem = pagerAdapter.getFragment(viewPager.getCurrentItem());
				if (currentItem instanceof BaseRechargeFragment2) {
					BaseRechargeFragment2 rechargeBaseFragment = (BaseRechargeFragment2) currentItem;
					pageController.loadBanner(catalogName, rechargeBaseFragment.getWebView());

				}
			}
		});

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ApsalarTracker.reportVolleyError(error);
		// Reporting and the base handler run for every error; the branches below add UI handling
		// only.
		super.onErrorResponse(error);

		// Messages "410" or "401" go to auth handling. Otherwise, a non-null message that
		// handleVolleyError does not consume shows either a parsing error or a generic alert with
		// the URL appended. For example, "parsing_error" calls showParsingError, and a null
		// message shows nothing here.
		if (!TextUtils.isEmpty(error.getMessage()) && (error.getMessage().equalsIgnoreCase("410") || error.getMessage().equalsIgnoreCase("401"))) {
			AppUtils.handleAuthError(this, error, null, null, false);
		}else if (error.getMessage() != null && !AppUtils.handleVolleyError(this, error)) {
			if (error.getMessage()!= null && error.getMessage().equalsIgnoreCase("parsing_error")) {
				AppUtils.showParsingError(this, error.getUrl());
			} else {
				String errorMessage = getResources().getString(R.string.network_error_message)+ " " + error.getUrl();
				AppUtils.showAlert(this, getResources().getString(R.string.network_error_heading),errorMessage);
			}
		}


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * No-op; file header callbacks are ignored by this screen.
	 */
	@Override
	public void onFileHeader(String fileHeader) {

	}



	/**
	 * Search, cart and notification icons are hidden before the base class builds the menu.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {

		setSearchIconVisible(false);
		setCartIconVisible(false);
		setNotificationIconVisible(false);
		return super.onPrepareOptionsMenu(menu);

	}

	/**
	 * No-op; height requests from children do not change the layout here.
	 */
	@Override
	public void onHeightRequested(int height, boolean forceInvalidate) {

	}


	@Override
	public void releaseFragments() {
		super.releaseFragments();
	}

	protected void onResume() {
		super.onResume();
		// With a token, the frequent-order list is fetched once from the application and kept.
		// Without a token, fragments are released only if a list was loaded earlier.
		if (CartPrefs.getSsoToken(this) != null) {
			if (frequentOrderList == null) {
				frequentOrderList = ((CJRJarvisApplication) this.getApplication()).getFrequentOrder();
			}

		} else
			if (frequentOrderList != null) {
				releaseFragments();

			}
		// Operator selection is re-enabled on every resume, if a recharge fragment is current.
		BaseRechargeFragment2 rechargeBaseFragment = getCurrentRechargeFragment();
		if(rechargeBaseFragment!=null){
			rechargeBaseFragment.setOperatorClickable(true);
		}
	}

	/**
	 * No-op; fragments are not tracked by this activity.
	 */
	@Override
	public void attachFragment(Fragment fragment) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Fragments are refreshed only when the adapter exists and a frequent-order list is held.
		if (pagerAdapter != null) {
			if (frequentOrderList != null) {

				pagerAdapter.refreshFragments();
			}
		}
	}
	@Override
	public void onNetworkRetry() {
		sendUrlToFragment(catalogId, currentUrl);

	}

}
