/*
 * Loads the user's notification preference page in a WebView, adding default request parameters
 * and the push token to the server's preference URL. onCreate only inflates the layout.
 * onNetworkRetry finds the progress layout and the WebView, turns on JavaScript and DOM storage,
 * and starts the load. The progress layout is hidden when a page finishes, when a data model
 * arrives, or when a Volley error comes in, and an error also shows an alert naming the failed
 * URL. A search query opens the search screen instead of using the web view.
 */
package com.calnero.videocon.d2h;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import net.calnero.paytm.common.entity.CJRSearch;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.http.RequestParams;

/**
 * Shows the notification settings page in a web view.
 */
public class AJRNotificationSettingsWebview extends BaseActivity {

	private WebView webView;
	private RelativeLayout progressBar;
	/**
	 * Cached in onCreate to supply the strings for the error alert.
	 */
	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		contentFrame.addView(getLayoutInflater().inflate(R.layout.order_details_layout,
				null));

		setDrawerEnabled(false);
		setBackButtonEnabled(true);
		resources = getResources();
		String title = "Notification Settings";
		setTitle(title);
		setUpActivity();
	}

	/**
	 * Appends the default request params and the push token to the url
	 * 
	 * @param mainUrl
	 *            actual url
	 * @return url with default params and token
	 */
	private String buildUrlWithToken(String mainUrl) {

		// The token read here is appended only when it is non-null and non-empty; otherwise the
		// URL carries only the default parameters.
		String apid = com.urbanairship.push.e.b().j();

		boolean isLoogedIn = false;

		// The defaults are always built for a logged-out user, because the flag is fixed to false.
		String deviceInfoString = RequestParams.getDefaultParams(this, isLoogedIn);
		String loginUrl = mainUrl + deviceInfoString;

		if (apid != null && !apid.equalsIgnoreCase("")) {
			loginUrl += "&token=" + apid;
		}
		return loginUrl;
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDataModelResponse(IJRDataModel dataModel) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ApsalarTracker.reportVolleyError(error);
		progressBar.setVisibility(View.GONE);
		// The alert message ends with the URL of the failed request, taken from the error.
		AppUtils.showAlert(
				this,
				resources.getString(R.string.network_error_heading),
				resources.getString(R.string.network_error_message) + " "
						+ error.getUrl());

	}

	@Override
	public void onSearchQuery(String query) {
		// The query is appended unchanged to the search base URL and is also stored as the search
		// key.
		String searchUrl = ServerConfig.getInstance().getSearchUrl();
		searchUrl += query;

		CJRSearch searchObj = new CJRSearch();
		searchObj.setSearchUrl(searchUrl);
		searchObj.setSearcKey(query);
		launchScreen("search", searchObj, "", 0, null,
				false, "search");
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		setNotificationIconVisible(false);
		setSearchIconVisible(false);
		setCartIconVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onNetworkRetry() {
		String NOTIFICATION_URL = ServerConfig.getInstance()
				.getUserPreferenceUrl();
		// When no preference URL is configured, nothing is loaded and the views are never looked
		// up.
		if (NOTIFICATION_URL != null) {
			String loginUrl = buildUrlWithToken(NOTIFICATION_URL);

			// progressBar is assigned only here. onDataModelResponse, onErrorResponse and
			// onPageFinished all dereference it, so they rely on this branch having run.
			progressBar = (RelativeLayout) findViewById(R.id.lyt_progress_bar);
			webView = (WebView) findViewById(R.id.order_datails_webiew);
			webView.setWebViewClient(new SettingsWebClient());

			WebSettings settings = webView.getSettings();
			settings.setBuiltInZoomControls(true);
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
			webView.loadUrl(loginUrl);
			AppUtils.log("tag", "notification url " + loginUrl);
		}

	}

	// custom webview client
	private class SettingsWebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the progress layout on the normal load path, apart from the data-model and
			// error callbacks.
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning the default lets clicked links load inside this WebView.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any SSL error cancels the load instead of letting it go on.
			handler.cancel();
		}

	}
}
