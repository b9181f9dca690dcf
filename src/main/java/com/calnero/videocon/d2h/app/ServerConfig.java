/*
 * Lazy singleton that resolves the currently selected server entry and exposes its URLs,
 * identifiers, limits and feature flags. The first call to any getter goes through loadServer,
 * which reads the saved server list from the file cache on an AsyncTask and waits for it. The
 * result is kept in the server field, so later getters return at once. Every getter dereferences
 * loadServer's result directly, so when nothing could be loaded each of them throws
 * NullPointerException.
 */
package com.calnero.videocon.d2h.app;

import android.os.AsyncTask;

import net.calnero.paytm.common.cache.FileCache;
import net.calnero.paytm.common.entity.CJRServer;
import net.calnero.paytm.common.entity.CJRServers;

public class ServerConfig {

	/**
	 * Cached selection, null until setServer or a successful load fills it, and never cleared in
	 * this class.
	 */
	private CJRServer server;

	private static ServerConfig instance;

	private ServerConfig() {

	}

	/**
	 * Both creation paths are plain null checks without synchronization, and calling either once
	 * the instance exists has no effect.
	 */
	public static void createInstance() {
		if (instance == null) {
			instance = new ServerConfig();
		}
	}

	/**
	 * Replaces the cached server, so later getters skip the file cache and read from this object.
	 */
	public void setServer(CJRServer server) {
		this.server = server;
	}

	public static ServerConfig getInstance() {
		if (instance != null) {
			return instance;
		}
		instance = new ServerConfig();
		return instance;
	}

	// Loads the selected server from the file cache on first use and blocks until it is available
	public CJRServer loadServer() {
		// Fast path: once a server is cached, no task is started.
		if (server != null) {
			return server;
		}

		try {
			// AsyncTask.get blocks the calling thread until doInBackground returns, so the first
			// call behaves synchronously. The task writes the field itself, and this line assigns
			// the same value again.
			server =  new LoadTask().execute(new Void[0]).get();
			return server;
		} catch(Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * An inner, non-static task, so it can write the enclosing instance's server field directly.
	 */
	public class LoadTask extends AsyncTask<Void, Void, CJRServer> {

		@Override
		protected CJRServer doInBackground(Void... arg0) {
			// Reads the cached model under the key server_list using the static application
			// context, which is set at the end of the Application's onCreate.
			CJRServers responseObject = (CJRServers) FileCache.loadModel(
					CJRJarvisApplication.getAppContext(), "server_list");
			if (responseObject != null) {
				// Also stores the selection on the singleton returned by getInstance, which is
				// this same object when the caller came through that accessor.
				server = responseObject.getSelectedServer();
				ServerConfig.getInstance().setServer(server);
			}
			// When the cache holds nothing, returns the field unchanged, which is null on a first
			// load.
			return server;
		}

	}

	/**
	 * Each getter from here on follows one pattern: resolve the server through loadServer, then
	 * return one accessor of it. Whichever getter runs first may block on the file cache load.
	 */
	public String getFrequentOrderUrl() {
		CJRServer server1 = loadServer();
		return server1.getFrequentOrderUrl();
	}

	public String getUserInfoUpdationUrl() {
		CJRServer server1 = loadServer();
		return server1.getUserInfoUpdation();
	}

	public String getUserAccountUrl() {
		CJRServer server1 = loadServer();
		return server1.getUserAccount();
	}

	public String getCartUrl() {
		CJRServer server1 = loadServer();
		return server1.getCartUrl();
	}

	public String getServerName() {
		CJRServer server1 = loadServer();
		return server1.getServerName();
	}

	public String getAndroidUpdatedVersion() {
		CJRServer server1 = loadServer();
		return server1.getAndroidUpdatedVersion();
	}

	public String getPgCancelUrl() {
		CJRServer server1 = loadServer();
		return server1.getPgCancelUrl();
	}

	public String getAddressUrl() {
		CJRServer server1 = loadServer();
		return server1.getAddressUrl();
	}

	public String getForgetPasswordUrl() {
		CJRServer server1 = loadServer();
		return server1.getForgetPassword();
	}

	public String getIndicativePlanUrl() {
		CJRServer server1 = loadServer();
		return server1.getIndicativePlan();
	}

	public String getAutoDetectionUrl() {
		CJRServer server1 = loadServer();
		return server1.getAutoDetection();
	}

	public String getExpressCartUrl() {
		CJRServer server1 = loadServer();
		return server1.getExpressCartUrl();
	}

	public String getToken() {
		CJRServer server1 = loadServer();
		return server1.getToken();
	}

	/**
	 * A shorter form of the same pattern that behaves identically, including the
	 * NullPointerException when no server could be loaded.
	 */
	public String getUserAllToken() {
		return loadServer().getUserAllToken();
	}

	public String getBannerUrl() {
		return loadServer().getBanner();
	}

	public String getMobileAuid() {
		return loadServer().getMobileAuid();
	}

	public String getDataCardAuid() {
		return loadServer().getDataCardAuid();
	}

	public String getDthAuid() {
		return loadServer().getDthAuid();
	}

	public String getGasAuid() {
		return loadServer().getGasAuid();
	}

	public String getElectricityAuid() {
		return loadServer().getElectricityAuid();
	}

	public String getLandlineAuid() {
		return loadServer().getLandlineAuid();
	}

	public String getMyOrdersUrl() {
		return loadServer().getMyOrders();
	}

	public String getChangePasswordUrl() {
		return loadServer().getChangePassword();
	}

	public String getPaytmCashUrl() {
		return loadServer().getPaytmCash();
	}

	public String getSigninUrl() {
		return loadServer().getSigninUrl();
	}

	public String getOrderDetailUrl() {
		return loadServer().getOrderDetail();
	}

	public String getSignupUrl() {
		return loadServer().getSignupUrl();
	}

	public String getSearchUrl() {
		return loadServer().getSearchUrl();
	}

	public String getEmailAvailabilityUrl() {
		return loadServer().getEmailAvailability();
	}

	public String getPhoneAvailabilityUrl() {
		return loadServer().getmPhoneAvailability();
	}

	public String getHelpScreenUrl() {
		return loadServer().getHelpScreenUrl();
	}

	public String getLeadApiOnAppLaunchUrl() {
		return loadServer().getLeadAPIOnAppLaunch();
	}

	public String getLeadApiOnOrderSummaryUrl() {
		return loadServer().getLeadAPIOnOrderSummary();
	}

	public String getValidatePhoneUrl() {
		return loadServer().getValidatePhone();
	}

	public String getOtpUrl() {
		return loadServer().getGetOtp();
	}

	public String getCartVerifyUrl() {
		return loadServer().getCartVerify();
	}

	public String getCartCheckoutUrl() {
		return loadServer().getCartCheckout();
	}

	public String getEmailVerificationLinkUrl() {
		return loadServer().getEmailVerificationLink();
	}

	public String getPrivacyPolicyUrl() {
		return loadServer().getPrivacyPolicyUrl();
	}

	public String getTermsAndConditionsUrl() {
		return loadServer().getTermsAndConditionsUrl();
	}

	public String getResetPasswordUrl() {
		return loadServer().getResetPasswordUrl();
	}

	public String getForgotPasswordOtpUrl() {
		return loadServer().getForgotPasswordOTPUrl();
	}

	public String getSignOutUrl() {
		return loadServer().getSignOutUrl();
	}

	public String getPaytmCashWalletUrl() {
		return loadServer().getPaytmCashWalletURL();
	}

	public String getCheckBalanceUrl() {
		return loadServer().getCheckBalanceUrl();
	}

	public String getPaytmCashWalletHelpUrl() {
		return loadServer().getPaytmCashWalletHelpUrl();
	}

	public String getCouponUrl() {
		return loadServer().getCouponUrl();
	}

	/**
	 * Boolean flags are read the same way, so a flag does not fall back to false when no server is
	 * loaded; the call throws instead.
	 */
	public boolean isStep2Shown() {
		return loadServer().showStep2();
	}

	public String getPinCodeUrl() {
		return loadServer().getPinCodeUrl();
	}

	public String getLedgerUrl() {
		return loadServer().getLedgerUrl();
	}

	public boolean shouldShowWalletDisclaimer() {
		return loadServer().getShowWalletDisclaimer();
	}

	public String getWalletDisclaimerText() {
		return loadServer().getWalletDisclaimerText();
	}

	public String getLedgerImageUrl() {
		return loadServer().getLedgerImageUrl();
	}

	public boolean isLedgerWebView() {
		return loadServer().isLedgerWebView();
	}

	public String getPaytCashProductId() {
		return loadServer().getPaytCashProductId();
	}

	/**
	 * Numeric limits come straight from the server entry, with no bounds check or default applied
	 * here.
	 */
	public int getPaytmCashAmountMax() {
		return loadServer().getPaytmCashAmountMax();
	}

	public int getAmountMax() {
		return loadServer().getAmountMax();
	}

	public boolean isFfCheckboxChecked() {
		return loadServer().getFFCheckboxChecked();
	}

	public boolean isFfCheckboxShown() {
		return loadServer().getFFCheckboxShown();
	}

	public boolean shouldSkipDeals() {
		return loadServer().getSkipDeals();
	}

	public String getSavedCardUrl() {
		return loadServer().getSavedCardUrl();
	}

	public String getTagDeviceUrl() {
		return loadServer().getTagDeviceUrl();
	}

	public String getEmailAutoVerificationUrl() {
		return loadServer().getEmailAutoVerificationUrl();
	}

	public String getOtpNotReceivedUrl() {
		return loadServer().getOTPNotReceivedUrl();
	}

	public CharSequence getBargainButtonText() {
		return loadServer().getBargainButtonText();
	}

	public CharSequence getBargainSubText() {
		return loadServer().getBargainSubText();
	}

	public boolean shouldShowPassword() {
		return loadServer().getShowPassword();
	}

	public String getNotificationCenterThumbnail() {
		return loadServer().getNotificationCenter_thumbnail();
	}

	public String getCheckAvailabilityUrl() {
		return loadServer().getCheckavailabilityUrl();
	}

	public String getSocialAuthUrl() {
		return loadServer().getSocialAuthUrl();
	}

	public String getOrderSearchUrl() {
		return loadServer().getOrderSearchURL();
	}

	public String getSocialConfirmPasswordUrl() {
		return loadServer().getSocialConfirmPasswordUrl();
	}

	public String getTabMenuUrl() {
		return loadServer().getTabMenuUrl();
	}

	public String getUserPreferenceUrl() {
		return loadServer().getUserPrefferenceUrl();
	}

	public boolean shouldShowCarousel() {
		return loadServer().showCarousal();
	}

	public String getFfText() {
		return loadServer().getFFText();
	}

	public String getVerificationText() {
		return loadServer().getVerificationText();
	}

	public String getBrowsePlansUrl() {
		return loadServer().getBrowsePlansUrl();
	}

	public String getCloseOrderUrl() {
		// Last accessor; a new server field is exposed by adding one more method of this same
		// shape.
		return loadServer().getCloseOrderUrl();
	}
}
