/*
 * Builds a banner ad URL from the configured base URL plus ad-unit suffixes chosen by the hosting
 * activity and a source string, fetches it on the shared Volley queue, and renders the first ad's
 * HTML in a given WebView. The constructor and loadBanner both rebuild bannerUrl and webView and
 * then call requestBanner, so the latest call decides which banner is fetched and which view shows
 * it. Parsed responses arrive in onResponse and pass to showBannerAd, which hides the view if the
 * ad cannot be read.
 */
package com.calnero.videocon.d2h;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.AppUtils;

import net.calnero.paytm.common.entity.CJRAd;
import net.calnero.paytm.common.entity.CJRBanner;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.http.PincodeCheckRequest;

/**
 * The class itself is the success listener for every banner request it sends.
 */
public class BannerHelper implements Response.Listener<IJRDataModel>, Response.ErrorListener {

	private Resources resources;
	private BaseActivity activity;
	private String bannerUrl;
	private ServerConfig appConfig;
	private WebView webView;

	/**
	 * For the four recharge-type activities, each keyword found in source appends its suffix, so
	 * "mobile dth" appends both the mobile and DTH suffixes, and a null or empty source leaves the
	 * base URL alone. AJRAuthActivity always gets the data card suffix and every other activity
	 * gets the DTH suffix, whatever source says.
	 */
	public BannerHelper(BaseActivity activity, String source,
			WebView webViewParent) {
		Log.i("Jordan Crash", "CJRBannerHelper");
		this.activity = activity;
		resources = this.activity.getResources();
		Log.i("Jordan Crash1", "CJRBannerHelper");
		this.appConfig = ServerConfig.getInstance();
		Log.i("Jordan Crash2", "CJRBannerHelper");
		this.bannerUrl = appConfig.getBannerUrl();
		if( (this.activity instanceof AJRRechargeActivity)||
			(this.activity instanceof AJRLandlineActivity)||
			(this.activity instanceof AJRGasActivity)||
			(this.activity instanceof AJRElectricity)) {

			if(!TextUtils.isEmpty(source)){
				// Lowercasing makes the keyword match case-insensitive, so "Mobile" still matches
				// "mobile".
				source = source.toLowerCase();
				if(source.contains("mobile"))
				this.bannerUrl += appConfig.getMobileAuid();
				if(source.contains("dth"))
					this.bannerUrl+=appConfig.getDthAuid();
				if(source.contains("datacard"))
					this.bannerUrl+=appConfig.getDataCardAuid();
				if(source.contains("gas"))
					this.bannerUrl+=appConfig.getGasAuid();
				if(source.contains("electricity"))
					this.bannerUrl+=appConfig.getElectricityAuid();
				if(source.contains("landline"))
					this.bannerUrl+=appConfig.getLandlineAuid();
			}

		} else if(this.activity instanceof AJRAuthActivity){
			this.bannerUrl+=appConfig.getDataCardAuid();
		}else {
			this.bannerUrl += appConfig.getDthAuid();
		}
		this.webView = webViewParent;
		requestBanner();
	}

	/**
	 * bannerUrl is reset to the base URL first, so repeated calls never pile up suffixes. Unlike
	 * the constructor, this ignores the activity type, and source must not be null because it is
	 * lowercased without a check.
	 */
	public void loadBanner(String source,WebView webViewParent) {
		this.bannerUrl = appConfig.getBannerUrl();
			source = source.toLowerCase();
			if(source.contains("mobile"))
				this.bannerUrl += appConfig.getMobileAuid();
			if(source.contains("dth"))
				this.bannerUrl+=appConfig.getDthAuid();
			if(source.contains("datacard"))
				this.bannerUrl+=appConfig.getDataCardAuid();
			if(source.contains("gas"))
				this.bannerUrl+=appConfig.getGasAuid();
			if(source.contains("electricity"))
				this.bannerUrl+=appConfig.getElectricityAuid();
			if(source.contains("landline"))
				this.bannerUrl+=appConfig.getLandlineAuid();
		this.webView = webViewParent;
		requestBanner();
	}

	/**
	 * Requests the banner data from the server
	 */
	private void requestBanner() {
		// With no network nothing is sent, and the WebView keeps whatever it showed before.
		if (AppUtils.isNetworkAvailable(activity)) {
			// Failures of this request go to the inline listener rather than to this class's
			// onErrorResponse.
			PincodeCheckRequest request = new PincodeCheckRequest(bannerUrl,
				BannerHelper.this, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				}, new CJRBanner());
		RequestQueues.getDefaultQueue(activity.getApplicationContext()).add(
				request);}
	}

	/**
	 * Hides the banner when the request fails
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		if(webView != null){
			webView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResponse(IJRDataModel response) {
		showBannerAd(response);
	}

	/**
	 * Only a CJRBanner is handled, and only its first ad is used. Any exception while reading it,
	 * such as an empty ad list, hides the WebView instead. The ad is never shown on
	 * AJRMainActivty, even when it loads.
	 */
	public void showBannerAd(IJRDataModel data) {
		if (data instanceof CJRBanner) {
			CJRBanner banner = (CJRBanner) data;
			try {
				banner.getName();
				CJRAd ad = banner.getAds().getAd().get(0);
				String html = ad.getHtml();
				final String mimeType = "text/html";
				final String encoding = "utf-8";
				if (webView != null && !(activity instanceof AJRMainActivty)) {
					webView.setVisibility(View.VISIBLE);
					// JavaScript is switched on before the HTML loads, so scripts in the ad markup
					// can run.
					webView.getSettings().setJavaScriptEnabled(true);
					webView.loadData(html, mimeType, encoding);
				}
			} catch (Exception e) {
				if(webView != null){
					webView.setVisibility(View.GONE);
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * After a page loads, this client centres the body text through a JavaScript URL and makes the
	 * view visible. Returning false lets the WebView follow links itself.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			view.loadUrl("javascript: document.body.style.textAlign='center'");
			view.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
	};

}
