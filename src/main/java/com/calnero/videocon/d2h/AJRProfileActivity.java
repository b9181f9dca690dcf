/*
 * Shows the signed-in user's profile details, delivery addresses and saved cards on three paged
 * tabs, and lets the user edit details, verify mobile and email, manage addresses and sign out.
 * Every request goes on the shared Volley queue with a model object, and onDataModelResponse
 * dispatches each reply by that model's type, while failures go to onErrorResponse. Loading starts
 * in onNetworkRetry, which builds the pager and then fetches the cart or the profile plus the
 * saved cards; later resumes repeat the cart-or-profile step. A profile save runs as a chain:
 * checkChangedDetails raises change flags, mobile is checked, updated and OTP-verified first, then
 * email is checked, updated and sent a link, then names and gender are sent, with checkUserInfo
 * starting the next step. The pending-verification flags carry the chain's state across the
 * asynchronous replies.
 */
package com.calnero.videocon.d2h;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.adapter.CheckoutPagerAdapter;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.fragment.AbstractDataFragment;
import com.calnero.videocon.d2h.fragment.AddressListFragment;
import com.calnero.videocon.d2h.fragment.FJRAddNewAddress;
import com.calnero.videocon.d2h.fragment.ProfileFragment;
import com.calnero.videocon.d2h.fragment.SavedCardsFragment;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.calnero.videocon.d2h.widget.CustomEditText;
import com.calnero.videocon.d2h.widget.EditTextWithLabel;
import com.calnero.videocon.d2h.widget.SmartViewPager;
import com.calnero.videocon.d2h.widget.TabPageIndicator;

import java.util.HashMap;
import java.util.Map;

import net.calnero.paytm.common.entity.CJREmailStatus;
import net.calnero.paytm.common.entity.CJRGetOTP;
import net.calnero.paytm.common.entity.CJROTPStatus;
import net.calnero.paytm.common.entity.CJRPhoneStatus;
import net.calnero.paytm.common.entity.CJRProfile;
import net.calnero.paytm.common.entity.CJRSearch;
import net.calnero.paytm.common.entity.CJRStatus;
import net.calnero.paytm.common.entity.CJRUserInfo;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRAddress;
import net.calnero.paytm.common.entity.shopping.CJRAddressList;
import net.calnero.paytm.common.entity.shopping.CJRAddresses;
import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;
import net.calnero.paytm.common.entity.shopping.CJRSavedCard;
import net.calnero.paytm.common.entity.shopping.CJRSavedCards;
import net.calnero.paytm.common.entity.shopping.CJRShoppingCart;
import net.calnero.paytm.common.http.CartAddRequest;
import net.calnero.paytm.common.http.PincodeCheckRequest;
import net.calnero.paytm.common.http.RequestParams;

import org.json.JSONObject;

/**
 * Screen showing the user's profile, delivery addresses and saved cards in tabs.
 */

public class AJRProfileActivity extends BaseActivity implements AddressListFragment.AddressSelectionListener, AbstractDataFragment.FragmentReadyListener, AbstractDataFragment.DataReceivedListener, ProfileFragment.ProfileActionListener
{
	private FJRAddNewAddress addAddressFragment;

	/**
	 * Created in setupPager, so it is null until onNetworkRetry has run; setAddresses and
	 * onEditViewClick read it without a null check.
	 */
	private SmartViewPager pager;

	private CheckoutPagerAdapter pagerAdapter;

	private TabPageIndicator tabIndicator;

	/**
	 * Starts as an empty holder so updateAddressList and onAddressSelected can edit its list
	 * before any address reply arrives; setAddresses replaces it wholesale.
	 */
	private CJRAddresses addresses = new CJRAddresses();

	/**
	 * The last user info confirmed by the server, replaced by each CJRProfile and CJRUserInfo
	 * reply; checkChangedDetails compares edited values against it, and the OTP and email-link
	 * requests take the id, mobile and email from it.
	 */
	private CJRUserInfo userInfo;

	private CJRSavedCards savedCards = new CJRSavedCards();

	private ProfileHandler profileHandler;

	/**
	 * Raised by handlePhoneStatus just before the mobile PUT, so the CJRUserInfo reply to that PUT
	 * opens the OTP dialog instead of the generic "updated" alert; cleared there or when the
	 * number is already registered.
	 */
	private boolean phoneVerificationPending = false;

	/**
	 * Raised before the email availability check and the email PUT, so a successful CJRUserInfo
	 * reply sends the verification link instead of showing the "updated" alert; cleared when used
	 * or when the email is already registered.
	 */
	private boolean emailVerificationPending = false;

	/**
	 * Holds the edited values while verification runs: its mobile and email appear in dialogs and
	 * alerts, and putProfileToServer sends its id, names and gender.
	 */
	private CJRUserInfo pendingUserInfo = new CJRUserInfo();

	/**
	 * The three change flags are raised by checkChangedDetails and each drops back to false as
	 * soon as its step starts, which is how checkUserInfo knows which step comes next.
	 */
	private boolean changeMobile = false;
	
	private boolean changeEmail = false;
	
	private boolean changeDetails = false;
	
	/**
	 * Becomes true after the first accepted address reply; until then the address tab does not ask
	 * for the add form, and setAddresses offers it only on that first load.
	 */
	private boolean addressesLoaded;

	/**
	 * onEditViewClick ignores the edit button until the first CJRProfile reply has set this.
	 */
	private boolean profileLoaded = false;

	private RelativeLayout progressBarLayout;

	/**
	 * Set by onErrorResponse to the network error text followed by the failing URL.
	 */
	private String errorMessage;

	/**
	 * 0 means the saved cards have not arrived yet, 1 means they arrived, and 2 means a request
	 * ended in an error. The saved-cards tab shows a spinner for
	 * 0 and an error dialog for 2 each time it is selected.
	 */
	private byte savedCardsState = 0;

	/**
	 * Together with previousTab, kept by onPageSelected; previousTab stays -1 until the selected
	 * tab first changes, and onBackPressed uses it to step back.
	 */
	private int currentTab;

	private int previousTab = -1;

	private Resources resources;

	private AddressListFragment addressFragment;
	
	private SavedCardsFragment savedCardsFragment;

	/**
	 * Starts true, so onResume loads nothing until onNetworkRetry has built the pager and started the
	 * first requests. After that, every resume reloads the cart or the profile.
	 */
	private boolean skipResumeLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler only relabels the edit button from messages posted to it.
		profileHandler = new ProfileHandler(AJRProfileActivity.this);
		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		// The profile layout is placed inside the base activity's content frame, so the views
		// looked up below come from it; the pager is not built here but in onNetworkRetry.
		contentFrame.addView(getLayoutInflater().inflate(R.layout.activity_profile, null));
		resources = getResources();
		userInfo = new CJRUserInfo();

		setHomeIconVisible(false);
		setBackButtonEnabled(true);
		titleText.setText("Profile");

		addAddressFragment = (FJRAddNewAddress) getSupportFragmentManager().findFragmentById(R.id.fragment_add_new_address);
		setTitle(resources.getString(R.string.profile));
		progressBarLayout = (RelativeLayout)findViewById(R.id.lyt_progress_bar);
		setUpActivity();
	}

	/**
	 * Single success callback for every request this screen queues; which branch runs depends only
	 * on the runtime type of the model the request was built with. Replies that arrive while the
	 * activity is finishing are dropped, and the overlay spinner is hidden first in every other
	 * case.
	 */
	@Override
	public void onDataModelResponse(IJRDataModel dataModel)
	{
		if (!isFinishing()) {

			showProgress(false);

			// Profile reply: hides the full-screen loader, records that the profile loaded, and
			// pushes the user info into the details tab (leaving edit mode) and the slide menu,
			// when the pager exists.
			if (dataModel instanceof CJRProfile) {
				progressBarLayout.setVisibility(View.GONE);
				if (!profileLoaded)
					{profileLoaded = true;}
				CJRProfile profile = (CJRProfile) dataModel;
				CJRUserInfo userInfo = profile.getUserInfo();
				this.userInfo = userInfo;
				if ((userInfo != null) && (pagerAdapter != null))
				{
					ProfileFragment profileFragment = pagerAdapter.getDetailsFragment();
					if (profileFragment != null) {
						profileFragment.populateUserInfo(userInfo);
						profileFragment.exitEditMode();
					}
					if (!isFinishing() && slideMenuHelper != null)
						{slideMenuHelper.setUserInfo(userInfo);}
				}

			} else if (dataModel instanceof CJRAddresses) {
				handleAddressResponse((CJRAddresses) dataModel);
			} else if (dataModel instanceof CJRAddress) {
				CJRAddress address = (CJRAddress) dataModel;
				if(!address.isDeleted()){
					updateAddressList(address);
				}else if(!TextUtils.isEmpty(address.getError())){
					AppUtils.showAlert(AJRProfileActivity.this, getResources().getString(R.string.error_add_update_address_title), address.getError());
				}else if(!TextUtils.isEmpty(address.getStatus()) && address.getStatus().equalsIgnoreCase("Failure")){
					showErrorMessage(address.getMessage());
				}else{
					setAddresses(addresses);
				}
			} else if (dataModel instanceof CJRUserInfo) {

				CJRUserInfo userInfo = (CJRUserInfo) dataModel;
				this.userInfo = userInfo;
				boolean isSuccessful = isUserInfoValid(userInfo);
				if (!isSuccessful)
				{
					String title = userInfo.getStatus();
					String message = userInfo.getMessage();
					AppUtils.showAlert(this, title, message);
				}
				else
				{
					ProfileFragment profileFragment = pagerAdapter.getDetailsFragment();
					profileFragment.populateUserInfo(userInfo);
					profileFragment.exitEditMode();
					if (phoneVerificationPending) {
						showEnterOtpDialog();
						phoneVerificationPending = false;
					} else if (emailVerificationPending) {
						emailVerificationPending = false;
						sendEmailLink2();
					} else {
						AppUtils.showAlert(this, "", resources.getString(R.string.profile_info_updated_message));
					}
					AppUtils.saveUserInfo(userInfo, this);
					slideMenuHelper.setUserInfo(userInfo);
				}
				showProgress(false);
			}
			else if (dataModel instanceof CJRPhoneStatus) {
				CJRPhoneStatus phoneStatus = (CJRPhoneStatus) dataModel;
				handlePhoneStatus(phoneStatus);
			}
			else if(dataModel instanceof CJREmailStatus){
				CJREmailStatus emailStatus = (CJREmailStatus)dataModel;
				handleEmailStatus(emailStatus);
			}
			else if(dataModel instanceof CJRGetOTP){
				CJRGetOTP getOTPStatus = (CJRGetOTP)dataModel;
				if((getOTPStatus.getStatus()!=null) && getOTPStatus.getStatus().equalsIgnoreCase("SUCCESS")) {
					showEnterOtpDialog();
				}else{
					checkUserInfo();
					AppUtils.showAlert(this, "", getOTPStatus.getErrorMsg());
				}

			}
			else if(dataModel instanceof CJRStatus){
				CJRStatus status = (CJRStatus)dataModel;
				if("SUCCESS".equalsIgnoreCase(status.getStatus())) {
					Toast.makeText(this, resources.getString(R.string.msg_verification_link_sent), Toast.LENGTH_SHORT).show();

				}else{
					AppUtils.showAlert(this, "Error", status.getError());

				}

			}
			else if(dataModel instanceof CJROTPStatus){
				CJROTPStatus otpStatus = (CJROTPStatus)dataModel;
				if("SUCCESS".equalsIgnoreCase(otpStatus.getStatus())) {
					loadProfile();

					Toast.makeText(this, resources.getString(R.string.msg_mobile_verified), Toast.LENGTH_SHORT).show();

				}else{
					AppUtils.showAlert(this, "", otpStatus.getErrorMsg());

				}
			}else if (dataModel instanceof CJRSavedCards) {
				savedCardsState = 1;
				setSavedCards((CJRSavedCards) dataModel);
			}
			else if (dataModel instanceof CJRSavedCard) {
				CJRSavedCard card = (CJRSavedCard) dataModel;
			}
			else if (dataModel instanceof CJRShoppingCart){

				CJRShoppingCart shoppingCart = (CJRShoppingCart) dataModel;
				if ((shoppingCart != null && shoppingCart.getCart() != null && shoppingCart.getCart().getCartItems() != null)) {
					CartPrefs.saveCartPrice(this, shoppingCart.getCart().getFinalPrice());
					CartPrefs.saveCartItemCount(this, shoppingCart.getCart().getCartItems().size());
					CartPrefs.saveCartId(this,shoppingCart.getCart().getmCartId());
					AppUtils.log("Profile OTP","cart id " + shoppingCart.getCart().getmCartId());
					if (slideMenuHelper != null)
						slideMenuHelper.refresh();
				}
				loadProfile();
			}
		}
	}

	/**
	 * The default parameter string is appended straight onto the cart URL. Offline, the same
	 * request goes to retryRequestWhenOnline; its reply arrives as CJRShoppingCart.
	 */
	private void fetchCart()
	{
		String shoppingUrl = ServerConfig.getInstance().getCartUrl();
		String defaultParams = RequestParams.getDefaultParams(getBaseContext(), false);
		shoppingUrl = shoppingUrl + defaultParams;
		if (AppUtils.isNetworkAvailable(this))
			RequestQueues.getDefaultQueue(getApplicationContext()).add(new PincodeCheckRequest(shoppingUrl, this, this, new CJRShoppingCart()));
		else
			retryRequestWhenOnline(new PincodeCheckRequest(shoppingUrl, this, this, new CJRShoppingCart()));
	}
	/*
     * This method is called when the Activity becomes visible    
     * */
	@Override
	protected void onStart() {	
		super.onStart();
	}
	/*
     * This method is called when the Activity becomes invisible    
     * */
	@Override
	protected void onStop() {	
		super.onStop();
	}

	/**
	 * Shows the overlay spinner before queuing; the reply arrives in onDataModelResponse as
	 * CJRProfile, or in onErrorResponse.
	 */
	protected void loadProfile()
	{
		String cartId = CartPrefs.getCartId(this);
		// The stored cart id becomes the last path segment before the device parameters are added,
		// e.g. a cart id of 42 gives "<account url>/42". When offline, the same URL is retried.
		String url = ServerConfig.getInstance().getUserAccountUrl() + "/" + cartId;
		url = (AppUtils.addDefaultParams(this, url));
		AppUtils.log("PVN", "Profile URL : "+url);

		showProgress(true);
		if(AppUtils.isNetworkAvailable(this)) {
			RequestQueues.getDefaultQueue(getApplicationContext()).add(new PincodeCheckRequest(url, this, this, new CJRProfile()));
		}else{
			retryRequestWhenOnline(new PincodeCheckRequest(url, this, this, new CJRProfile()));
		}
	}

	/**
	 * Online, the saved cards are requested by POST with an empty parameter map; offline, a
	 * request of a different class for the same URL is retried later. Either reply arrives as
	 * CJRSavedCards.
	 */
	protected void loadSavedCards(){
		if(AppUtils.isNetworkAvailable(this)) {
			CartPrefs.getSsoToken(this);
			HashMap<String, String> params = new HashMap<String, String>();
			String url = buildSsoUrl();
			RequestQueues.getDefaultQueue(getApplicationContext()).add(new CartAddRequest(url, this, this, new CJRSavedCards(),params,null,null,Request.Method.POST));
		}else{
			retryRequestWhenOnline(new PincodeCheckRequest(buildSsoUrl(), this, this, new CJRSavedCards()));
		}
	}
	/**
	 * Wraps the stored SSO token in a one-field JSON object and adds it, URL-encoded, as the
	 * JsonData query parameter: a token "abc" gives "<saved card
	 * url>?JsonData=%7B%22SSOToken%22%3A%22abc%22%7D". If building the URI throws, null is
	 * returned.
	 */
	private String buildSsoUrl(){
		String url = ServerConfig.getInstance().getSavedCardUrl();
		String token = CartPrefs.getSsoToken(this);
		String ssoToken = "{\"SSOToken\":\"" + token + "\"}";
		String finalUrl = null;
		try {
			finalUrl = Uri.parse(url).buildUpon()
					.appendQueryParameter("JsonData", ssoToken)
					.build().toString();
		}catch (Exception e){
			e.printStackTrace();
		}

		return finalUrl;
	}
	/**
	 * Builds the adapter with the given user info and attaches the pager and tab indicator; it
	 * runs on each onNetworkRetry, replacing the previous adapter. With an offscreen limit of 2,
	 * pages up to two positions from the current one stay alive, so the fragments the adapter
	 * hands back stay attached as tabs change.
	 */
	private void setupPager(CJRUserInfo userInfo){
		pagerAdapter = new CheckoutPagerAdapter(this, getSupportFragmentManager(),userInfo,currentServer,currentCatalog);
		pager = (SmartViewPager) findViewById(R.id.pager);
		pager.setOffscreenPageLimit(2);
		pager.setPagingEnabled(false);
		pager.setAdapter(pagerAdapter);
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		tabIndicator.setViewPager(pager);
		int unit = AppUtils.getGridUnit(this);
		// The indicator height is two grid units, e.g. a unit of 24 px gives 48 px.
		tabIndicator.getLayoutParams().height = unit*2;
		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// previousTab moves only when the position really changes, so reselecting a tab
				// keeps the older value; going from tab 0 to tab 2 leaves previousTab 0 and
				// currentTab 2.
				if(currentTab != position)
				{
					previousTab = currentTab;
				}
				currentTab = position;
				new Message();

				// On the details tab the edit button mirrors the fragment's mode: "Save" while
				// editing, "Edit" otherwise.
				if (position == 0)
				{
					ProfileFragment profileFragment = pagerAdapter.getDetailsFragment();
					if(profileFragment.isEditMode())
					{
						setEditButtonLabel("Save");
					}
					else
					{
						setEditButtonLabel("Edit");
					}
					ApsalarTracker.trackEvent("ProfileTabInfo", 2);
					AJRProfileActivity.this.setTitle(resources.getString(R.string.profile));
					showProgress(false);
				}
				else if (position == 1){
					showProgress(false);
					ApsalarTracker.trackEvent("ProfileTabAddress", 2);
					AJRProfileActivity.this.setTitle(resources.getString(R.string.delivery_address));
					// A single space is used as the label on the other tabs; onEditViewClick trims
					// it to nothing and so ignores taps there.
					setEditButtonLabel(" ");
					AddressListFragment addressFragment = pagerAdapter.getAddressFragment();
					if (addressFragment != null) {
						// The add form is offered here only once addresses have arrived; before
						// that, setAddresses offers it when the first list comes in while this tab
						// is showing.
						if (addressesLoaded)
						{addressFragment.showAddFormIfEmpty();}
					}
					ApsalarTracker.trackEvent("AddressBook", 2);
				}
				else {
					ApsalarTracker.trackEvent("ProfileTabSavedCards", 2);
					AJRProfileActivity.this.setTitle(resources.getString(R.string.saved_cards));
					setEditButtonLabel(" ");
					// State 0 shows the spinner until the cards arrive, state 2 shows the error
					// dialog on each visit, and state 1 needs nothing.
					if (savedCardsState == 0)
					{
						showProgress(true);
					}
					else if (savedCardsState == 2)
					{
						String message = getResources().getString(R.string.savedcard_error_message);
						String title = getResources().getString(R.string.savedcard_error_heading);
						AppUtils.showAlert(AJRProfileActivity.this, title, message);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// For request code 7 with RESULT_OK, the result carries a serialized CJRAddress under
		// "new_address", which is merged into the list like a server reply.
		if ((requestCode == 7)
				&& (resultCode == RESULT_OK)) {
			final CJRAddress address = (CJRAddress) data.getSerializableExtra("new_address");
			if (address != null) {
				updateAddressList(address);
			}
		}
	}
	/**
	 * contains and remove use CJRAddress's equality, so an address equal to an existing one
	 * replaces it and moves to the end; a new one is appended. The address tab is then refreshed
	 * and the address selected. pagerAdapter must already exist.
	 */
	private void updateAddressList(CJRAddress address){
		getSupportFragmentManager();
		CJRAddressList addresslist = addresses.getAddress();
		if(addresslist.contains(address)){
			addresslist.remove(address);
		}
		addresslist.add(address);
		addressFragment = pagerAdapter.getAddressFragment();
		if (addressFragment != null) {
			addressFragment.setData(addresslist);
			addressFragment.selectAddress(address);
		}
	}
	/**
	 * Checks an error text first, then a "Failure" status in any case, and only otherwise accepts
	 * the list; addressesLoaded is set after setAddresses, so that call still sees the first load
	 * as not yet loaded.
	 */
	private void handleAddressResponse(CJRAddresses addresses){
		if(!TextUtils.isEmpty(addresses.getError())){
			AppUtils.showAlert(AJRProfileActivity.this, getResources().getString(R.string.error_get_address_title), addresses.getError());
		}else if(!TextUtils.isEmpty(addresses.getStatus()) && addresses.getStatus().equalsIgnoreCase("Failure")){
			showErrorMessage(addresses.getMessage());
		}else{
			setAddresses(addresses);
			addressesLoaded = true;
		}
	}
	/**
	 * A null message shows nothing; the dialog title is always the address-fetch error title.
	 */
	private void showErrorMessage(String message){
		if(message!=null){
			AppUtils.showAlert(AJRProfileActivity.this, getResources().getString(R.string.error_get_address_title), message);
		}
	}
	/**
	 * A reply with a status but HTTP code 201, for example, is still treated as a failure.
	 */
	private boolean isUserInfoValid(CJRUserInfo userInfo)
	{
		Log.d("PVN", "checkStatus()");
		if ((userInfo == null) || (userInfo.getStatus() == null))
			return false;
		if (userInfo.getHttpCode() != 200)
		{
			return false;
		}
		return true;
	}

	/**
	 * Shared failure callback for every request. A message of "401" or "410" goes to the auth
	 * handler. A null message, or one handleVolleyError reports handled, marks the saved cards as
	 * failed if they are still pending; errors are not tied to a request, so any failure in that
	 * window counts. Other errors are shown on the UI thread as a parsing error, a network error
	 * dialog, or, lacking an alert message, another saved-cards failure.
	 */
	@Override
	public void onErrorResponse(final VolleyError error)
	{
		if (isFinishing()) {
			return;
		}
		showProgress(false);
		ApsalarTracker.reportVolleyError(error);
		progressBarLayout.setVisibility(View.GONE);

		errorMessage = resources.getString(R.string.network_error_message) + " " + error.getUrl();
		if(!TextUtils.isEmpty(error.getMessage()) && (error.getMessage().equalsIgnoreCase("410") || error.getMessage().equalsIgnoreCase("401"))){
			new Bundle();
			AppUtils.handleAuthError(this,error,AJRProfileActivity.class.getName(),null,false);
		}else{
			if ((error.getMessage() == null) || (AppUtils.handleVolleyError(this, error))) {
				if (savedCardsState == 0) savedCardsState = 2;
			}else {
				final VolleyError errorFinal = error;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (errorFinal != null) {
							if ((errorFinal.getMessage() != null) && (errorFinal.getMessage().equalsIgnoreCase("parsing_error"))) {
								AppUtils.showParsingError(AJRProfileActivity.this, errorFinal.getUrl());
							} else if ((errorFinal.getMessage() != null) && (errorFinal.getAlertMessage() != null)) {
								String message = getResources().getString(R.string.network_error_message) + " " + errorFinal.getUrl();
								AppUtils.showAlert(AJRProfileActivity.this, getResources().getString(R.string.network_error_heading), message);
							} else {
								savedCardsState = 2;
							}
						}
					}
				});
			}
		}
	}

	@Override
	public void onDataReceived(IJRDataModel dataModel)
	{
		if (dataModel instanceof CJRAddress) {
			CJRAddress address = (CJRAddress) dataModel;
		}
	}

	@Override
	public void onFragmentReady(AbstractDataFragment baseFragment)
	{
	}

	@Override
	public void onAddressSelected(CJRAddress address,boolean isAdderessDeleted)
	{
		String addressUrl = ServerConfig.getInstance().getAddressUrl();
		CartPrefs.getCartId(this);
		Map<String, String> header = CartPrefs.getAuthHeaders(this);
		JSONObject jsonmain = new JSONObject();
		try{
			jsonmain.put("id",address.getId());
			jsonmain.put("name",address.getName());
			if(!TextUtils.isEmpty(address.getAddress1()))
				jsonmain.put("address1",address.getAddress1());
			if(!TextUtils.isEmpty(address.getAddress2()))
				jsonmain.put("address2",address.getAddress2());
			jsonmain.put("city",address.getCity());
			jsonmain.put("state",address.getState());
			jsonmain.put("pin",address.getPin());
			jsonmain.put("mobile",address.getMobile());
			jsonmain.put("isDeleted",isAdderessDeleted);
		}catch (Exception e){
			e.printStackTrace();
		}
		RequestQueues.getDefaultQueue(getApplicationContext()).add(new CartAddRequest(addressUrl,this,this,new CJRAddress(),null, header,jsonmain.toString(),CartPrefs.REQUEST_METHOD));
		addresses.getAddress().remove(address);
	}

	@Override
	public void onSearchQuery(String searchText)
	{
		String searchUrl = ServerConfig.getInstance().getSearchUrl();
		// The search text is appended to the search URL as typed, without encoding, and the search
		// screen is launched with it.
		searchUrl = searchUrl + searchText;
		CJRSearch searchItem = new CJRSearch();
		searchItem.setSearchUrl(searchUrl);
		searchItem.setSearcKey(searchText);
		launchScreen("search", searchItem, null, 0, null, false,"search");

	}
	/**
	 * Sends only id, first name, last name and gender; mobile and email changes travel in their
	 * own PUTs from handlePhoneStatus and handleEmailStatus. Unlike those, this URL gets the
	 * default parameters. The reply arrives as CJRUserInfo.
	 */
	private void putProfileToServer(CJRUserInfo userInfo){
		JSONObject jsonmain = new JSONObject();
		try{
			jsonmain.put("id",userInfo.getId());
			jsonmain.put("firstName",userInfo.getFirstName());
			jsonmain.put("lastName",userInfo.getLastName());
			jsonmain.put("gender",userInfo.getGender());

		}catch (Exception e){

		}

		Log.d("Profile OTP", "putToServer()");
		showProgress(true);
		String finalUrl = ServerConfig.getInstance().getUserInfoUpdationUrl();
		finalUrl = AppUtils.addDefaultParams(this, finalUrl);
		Map<String, String> headers = CartPrefs.getAuthHeaders(this);

		RequestQueues.getDefaultQueue(getApplicationContext()).add(new CartAddRequest(finalUrl,this,this,new CJRUserInfo(),null,headers,jsonmain.toString(),Request.Method.PUT));

	}

	@Override
	public void onSaveUserInfo(CJRUserInfo userInfo) {
		// The label is reset before the change chain starts, since the fragment has left editing.
		setEditButtonLabel("Edit");
		checkChangedDetails(userInfo);
	}

	private void checkChangedDetails(CJRUserInfo userInfo) {
		// Works out which details changed. A changed mobile or email is verified
		// first; the remaining changes follow from checkUserInfo().

		pendingUserInfo = userInfo; // maintain reference to changed user info

		String mobile = userInfo.getMobile();
		String email = userInfo.getEmail();
		// Mobile is compared ignoring case and email exactly, so an email differing only in letter
		// case counts as changed. These two flags are only raised here, never cleared; they drop
		// back to false when their step starts.
		if (!mobile.equalsIgnoreCase(this.userInfo.getMobile()))
			changeMobile = true;
		if (!email.equals(this.userInfo.getEmail()))
			changeEmail = true;

		if (!this.userInfo.getFirstName().equals(userInfo.getFirstName()) || !this.userInfo.getLastName().equals(userInfo.getLastName()))
			changeDetails = true;
		else
			changeDetails = false;

		// Gender counts only when the names are unchanged and the new gender is non-null; "M"
		// replaced by "m" is not a change.
		if (!changeDetails) {
			if ((userInfo.getGender() != null) && (!userInfo.getGender().equalsIgnoreCase(this.userInfo.getGender())))
				changeDetails = true;
		}

		Log.d("Profile OTP", "mHasToChangeDetails: " + changeDetails);
		Log.d("Profile OTP", "mHasToChangeEmail: " + changeEmail);
		Log.d("Profile OTP", "mHasToChangeMobile: " + changeMobile);

		// Only one step starts here; e.g. with a new mobile and a new first name, the mobile
		// dialog opens now and the name PUT follows when a later dialog or reply calls
		// checkUserInfo.
		if (changeMobile) {
			changeMobile = false;
			showVerifyMobileDialog(mobile);
		} else {
			if (changeEmail) {
				changeEmail = false;
				showVerifyEmailDialog2(pendingUserInfo.getEmail());
			} else if (changeDetails) {
				changeDetails = false;
				putProfileToServer(pendingUserInfo); // Put other profile details
			}
		}
	}

	/**
	 * Replaces the stored addresses, including when the address-delete branch passes the current
	 * ones back. If the address fragment exists, its list is reset, and the add form is offered
	 * when the address tab is showing and this is the first load.
	 */
	public void setAddresses(CJRAddresses address) {
		addresses = address;
		addressFragment = pagerAdapter.getAddressFragment();
		if (addressFragment != null) {
			addressFragment.setData(addresses.getAddress());
			addressFragment.resetAdapter();
			if ((pager.getCurrentItem() == 1) && !addressesLoaded)
				addressFragment.showAddFormIfEmpty();
		}
	}

	/**
	 * The cards are stored even when the cards fragment is not yet available; the spinner is
	 * hidden only when the caller has set the state to 1.
	 */
	public void setSavedCards(CJRSavedCards savedCards) {
		this.savedCards = savedCards;
		if (savedCardsState == 1)
		{
			showProgress(false);
		}
		savedCardsFragment = pagerAdapter.getCardsFragment();
		if (savedCardsFragment != null) {
			savedCardsFragment.onDataLoaded(this.savedCards);
		}

	}
	@Override
	public void onBackPressed()
	{
		ViewPager pager = (ViewPager)findViewById(R.id.pager);

		// On the details tab, back first leaves edit mode and only then finishes and goes home. On
		// the other tabs it returns to the previously selected tab when that tab lies to the left,
		// and to the details tab otherwise.
		if(pagerAdapter!=null && pager.getCurrentItem()==0){
			ProfileFragment profileFragment = pagerAdapter.getDetailsFragment();
			if (profileFragment != null && profileFragment.isEditMode()) {
				profileFragment.exitEditMode();
				setEditButtonLabel("Edit");
			} else {
				super.onBackPressed();
				launchHome(null);
			}
		}else if(pager!=null && pager.getCurrentItem() != 0 ){
			// For example, previousTab 1 on tab 2 goes back to tab 1, while previousTab 2 on tab 1
			// goes to tab 0.
			pager.setCurrentItem(previousTab < pager.getCurrentItem() ? previousTab : 0);
		}
		else
		{
			super.onBackPressed();
			launchHome(null);
		}
	}

	/**
	 * API for launching home screen
	 * */
	public void launchHome(View view)
	{
		CJRHomePageItem item = new CJRHomePageItem();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The home item's URL is read from the "dth" preference, empty when absent. The flags make
		// the target activity come forward with the activities above it cleared, carrying the
		// current server and catalog.
		String url = settings.getString("dth","");
		Log.d("Profile OTP"," " + url);
		item.setUrl(url);

		Intent intent = new Intent(this, AJRRechargeActivity.class);
		intent.putExtra("extra_home_data", item);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("current_server", currentServer);
		intent.putExtra("current_catalog", currentCatalog);
		intent.putExtra("resultant fragment type", "featured");
		intent.putExtra("resultant fragment position", 0);
		startActivity(intent);
	}

	@Override
	public void onChangePassword()
	{
		// The current server and catalog are handed on so the password screen uses the same
		// backend.
		Intent passwordIntent  = new Intent(this,AJRChangePassword.class);
		passwordIntent.putExtra("current_server", currentServer);
		passwordIntent.putExtra("current_catalog", currentCatalog);
		startActivity(passwordIntent);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The cart and search icons are hidden each time the menu is prepared.
		setCartIconVisible(false);
		setSearchIconVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onEditViewClick(View view) {
		super.onEditViewClick(view);
		// Acts only after the profile has loaded, on the details tab, and when the button label is
		// not blank. In edit mode it asks the fragment to save, which leads to onSaveUserInfo, and
		// hides the keyboard; otherwise it enters edit mode and relabels the button "Save".
		if (profileLoaded && (pagerAdapter != null) && (pager.getCurrentItem() == 0) && (getEditText().trim().length() > 0)) {
			ProfileFragment profileFragment = pagerAdapter.getDetailsFragment();

			if (profileFragment != null) {
				if (profileFragment.isEditMode()) {
					profileFragment.saveUserInfo();
					InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  

					if (getCurrentFocus() != null)
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				else {
					profileFragment.enterEditMode();
					setEditButtonLabel("Save");
				}
			}
		}
	}

	@Override
	public void onVerifyEmail(String email)
	{
		pendingUserInfo.setEmail(email);
		// When the email flag equals 1, the dialog to enter an email opens; otherwise a link is
		// sent at once. sendEmailLink2 uses the email in userInfo, not the one just put in
		// pendingUserInfo.
		if (userInfo.getIsVerifiedEmail() == 1 )
		{
			showVerifyEmailDialog2(email);
		}
		else
		{
			sendEmailLink2();
		}
	}

	@Override
	public void onVerifyMobile()
	{
		pendingUserInfo.setMobile(userInfo.getMobile());
		// When the mobile flag equals 1, the dialog to enter a number opens; otherwise an OTP is
		// requested for the stored mobile.
		if (userInfo.getIsVerifiedMobile() == 1)
		{
			showVerifyMobileDialog(userInfo.getMobile());
		}
		else
		{
			requestPhoneOtp();
		}
	}

	@Override
	public void onSignOut()
	{
		// Queues the sign-out call without waiting for it, clears the stored profile and cart
		// data, then opens the auth screen and finishes. Any exception is printed and the activity
		// stays open.
		try {
			ApsalarTracker.trackEvent("EventClickSignOut", 1);   //for user sign out
			ApsalarTracker.trackEvent("SignOut", 2);   // for user sign out event
			executeSignOutApi();
			clearPreferences();
			clearSessionData();
			Log.d(AJRProfileActivity.class.getName(), "start new activity");
			CJRHomePageItem item = new CJRHomePageItem();
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			String url = settings.getString("home_url", "");
			item.setUrl(url);
			startActivity(new Intent(this, AJRAuthActivity.class));
			finish();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void executeSignOutApi(){
		Log.d("CJRSlideMenuHelper", "inside executeSignOutApi ");
		try {
			// Nothing is sent when offline or when no sign-out URL is configured. The DELETE goes
			// to the URL plus "/" plus the SSO token with an Authorization header, and with null
			// listeners its reply is not handled.
			if (AppUtils.isNetworkAvailable(this)) {
				String signOutUrl = ServerConfig.getInstance().getSignOutUrl();

				Log.d("CJRSlideMenuHelper", "Calling sign out api : " + signOutUrl);
				Map<String, String> header = new HashMap<String, String>();
				header.put("Authorization", AppUtils.getAuthToken(this));

				if (signOutUrl != null) {
					String fullUrl = signOutUrl + "/" + CartPrefs.getSsoToken(this);

					// the full url carries the SSO token, so only the base url is logged
					AppUtils.log("CJRSlideMenuHelper", "Calling sign out api : " + signOutUrl);

					RequestQueues.getDefaultQueue(getApplicationContext()).add(new CartAddRequest(fullUrl, null, null, null, null,header, null, Request.Method.DELETE));
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void clearPreferences(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		// Writing null through the editor removes each key; commit writes synchronously on the
		// calling thread. The keys are used exactly as spelled, "sso_token=" included.
		editor.putString("sso_token=",null);
		editor.putString("first name",null);
		editor.putString("last name",null);
		editor.putString("email",null);
		editor.putString("mobile",null);

		editor.commit();
	}

	private void clearSessionData(){
		CartPrefs.saveCartPrice(this,"0");
		CartPrefs.saveCartItemCount(this,0);
		CartPrefs.saveCartPrice(this,"0");
		// With the cart id cleared, the next onResume or onNetworkRetry fetches a cart before loading
		// the profile.
		CartPrefs.saveCartId(this,null);
	}
	private void checkPhoneAvailability(String mobileNumber) {

		// The number is stored first so the "already registered" alert and the OTP dialog can name
		// it. A valid number is posted as {"phone": number}, and the reply, CJRPhoneStatus,
		// continues in handlePhoneStatus.
		pendingUserInfo.setMobile(mobileNumber);
		if (!AppUtils.isValidMobile(mobileNumber, this, true)) {
			showProgress(false);
			AppUtils.showAlert(this, "", resources.getString(R.string.invalid_mobile_number));
		} else {
			String finalUrl = ServerConfig.getInstance().getPhoneAvailabilityUrl();
			Map<String, String> headers = CartPrefs.getAuthHeaders(this);
			JSONObject jsonmain = new JSONObject();
			try {
				jsonmain.put("phone", mobileNumber);

			} catch (Exception e) {
				e.printStackTrace();
			}
			jsonmain.toString();

			showProgress(true);
			RequestQueues.getDefaultQueue(getApplicationContext()).add(new CartAddRequest(finalUrl, this, this, new CJRPhoneStatus(), null, headers, jsonmain.toString(), Request.Method.POST));
		}
	}

	/**
	 * Displays a dialog for the user to enter a mobile number and request an OTP for it
	 *
	 * @param mobile the mobile
	 */
	private void showVerifyMobileDialog(String mobile) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.layout_verify_mob, null);
		final EditTextWithLabel mobileView = (EditTextWithLabel) view
				.findViewById(R.id.mobile);
		mobileView.setText(mobile);

		builder.setInverseBackgroundForced(true);
		final AJRProfileActivity activity = this;
		builder.setView(view)
				.setPositiveButton("Send OTP",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								String mobileNumber = mobileView.getText().toString();
								if (mobileNumber == null || mobileNumber.trim().length() != 10) {
									AppUtils.showAlert(activity, "", resources.getString(R.string.invalid_mobile_number));
								}

								// A number equal (ignoring case) to the current stored mobile gets
								// an OTP straight away; any other number is first checked for
								// availability.
								if(userInfo.getMobile()!=null && userInfo.getMobile().equalsIgnoreCase(mobileNumber))
									requestPhoneOtp();
								else
									checkPhoneAvailability(mobileNumber);

							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling moves on to the next pending change rather than
								// ending the chain, and setCancelable(false) below makes one of
								// the two buttons the only way out.
								checkUserInfo();

							}
						});
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Drives the transparent overlay spinner, a separate view from the full-screen loader hidden
	 * on profile and error replies. It does nothing if that view is missing or the activity is
	 * finishing.
	 */
	private void showProgress(boolean show) {

		final RelativeLayout progressBarLyt = (RelativeLayout) findViewById(R.id.lyt_transparent_progress_bar);
		if (progressBarLyt == null || isFinishing()) {
			return;
		}
		if (show) {
			progressBarLyt.setVisibility(View.VISIBLE);

		}
		else {
			progressBarLyt.setVisibility(View.GONE);

		}
	}

	private void handlePhoneStatus(CJRPhoneStatus phoneStatus){
		// A taken number ends the mobile step with an alert naming the pending number. A free one
		// is sent as {"mobile": number from the status} by PUT, with phoneVerificationPending
		// raised so the CJRUserInfo reply opens the OTP dialog.
		if(!phoneStatus.isAvailable()){
			showProgress(false);
			AppUtils.showAlert(this, "", resources.getString(R.string.mobile_already_registered_message,pendingUserInfo.getMobile()));
			phoneVerificationPending = false;
		}else{

			JSONObject jsonmain = new JSONObject();
			try{
				jsonmain.put("mobile",phoneStatus.getPhoneNo());
			}catch (Exception e){
				e.printStackTrace();
			}
			String finalUrl = ServerConfig.getInstance().getUserInfoUpdationUrl();
			Map<String, String> headers = CartPrefs.getAuthHeaders(this);
			showProgress(true);
			phoneVerificationPending = true;
			RequestQueues.getDefaultQueue(getApplicationContext()).add(new CartAddRequest(finalUrl,this,this,new CJRUserInfo(),null,headers,jsonmain.toString(),Request.Method.PUT));
		}
	}

	private void showEnterOtpDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.layout_enter_otp, null);
		final CustomEditText otpView = (CustomEditText) view
				.findViewById(R.id.otp);
		final TextView enterOtpView	= (TextView)view.findViewById(R.id.text_enter_otp);
		// The prompt names the pending mobile, the number the OTP was requested for in this chain.
		enterOtpView.setText("Enter the One Time Password (OTP) sent to your mobile number "+pendingUserInfo.getMobile());
		builder.setInverseBackgroundForced(true);
		builder.setView(view)
				.setPositiveButton("Submit",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								String otp = otpView.getText().toString();
								// The OTP is checked against the id of the confirmed user info;
								// cancelling moves on to the next pending change.
								verifyOtp(otp,userInfo.getId());

							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								checkUserInfo();
							}
						});
		builder.setCancelable(false);
		builder.create().show();

	}

	/**
	 * Displays a dialog for the user to enter an email and send a verification link to it
	 *
	 * @param email the email
	 */
	private void showVerifyEmailDialog2(String email) {

		Log.d("Profile OTP", "showVerifyEmailDialog()");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.layout_verify_email, null);
		final CustomEditText emailView = (CustomEditText) view
				.findViewById(R.id.email);
		emailView.setText(email);
		builder.setInverseBackgroundForced(true);
		final AJRProfileActivity activity = this;
		builder.setView(view)
				.setPositiveButton(resources.getString(R.string.send_link),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								String email = emailView.getText().toString();
								// A blank entry shows an alert and moves on to the next change;
								// the same email as stored gets a link directly; any other email
								// is first checked for availability.
								if (email.trim().length() == 0) {
									AppUtils.showAlert(activity, "", resources.getString(R.string.invalid_email_id_message));
									checkUserInfo();
								} else {
									if(email.equals(userInfo.getEmail()))
										sendEmailLink2();
									else
										checkEmailAvailability2(email);

								}

							}
						})
				.setNegativeButton(resources.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								checkUserInfo();
							}
						});
		builder.setView(view).setCancelable(false);

		builder.create().show();
	}

	private void handleEmailStatus(CJREmailStatus emailStatus){
		Log.d("Profile OTP", "changeEmail()");
		// A taken email moves on to the next change, shows an alert naming the pending email and
		// clears the pending flag. A free one is sent as {"email": email from the status} by PUT
		// with the flag raised, so the successful CJRUserInfo reply sends the verification link.
		if(!emailStatus.isAvailable()){
			showProgress(false);
			checkUserInfo();
			AppUtils.showAlert(this, "", resources.getString(R.string.email_id_already_registered_message,pendingUserInfo.getEmail()));
			emailVerificationPending = false;
		}else{
			JSONObject jsonmain = new JSONObject();
			try{
				jsonmain.put("email",emailStatus.getEmail());
			}catch (Exception e){
				e.printStackTrace();
			}
			String finalUrl = ServerConfig.getInstance().getUserInfoUpdationUrl();
			Map<String, String> headers = CartPrefs.getAuthHeaders(this);
			showProgress(true);
			emailVerificationPending = true;
			jsonmain.toString();
			RequestQueues.getDefaultQueue(getApplicationContext()).add(new CartAddRequest(finalUrl,this,this,new CJRUserInfo(),null,headers,jsonmain.toString(),Request.Method.PUT));
		}
	}
	/**
	 * Stores the email for later alerts and raises the pending flag before posting; the reply
	 * arrives as CJREmailStatus in handleEmailStatus. No spinner is shown for this request.
	 */
	private void checkEmailAvailability2(String email){
		Log.d("Profile OTP", "checkEmailAvailability()");
		pendingUserInfo.setEmail(email);
		String finalUrl = ServerConfig.getInstance().getEmailAvailabilityUrl();
		Map<String, String> headers = CartPrefs.getAuthHeaders(this);
		JSONObject jsonmain = new JSONObject();
		try{
			jsonmain.put("email",email);
		}catch (Exception e){
			e.printStackTrace();
		}
		emailVerificationPending = true;
		RequestQueues.getDefaultQueue(getApplicationContext()).add(new CartAddRequest(finalUrl,this,this,new CJREmailStatus(),null,headers,jsonmain.toString(),Request.Method.POST));
	}
	/**
	 * Posts the id and email from userInfo, which the preceding successful PUT reply has already
	 * replaced with the new values. checkUserInfo runs right after queuing, so the next pending
	 * change starts without waiting for the CJRStatus reply.
	 */
	private void sendEmailLink2(){

		Log.d("Profile OTP", "sendEmailLink()");
		String validateEmailUrl = ServerConfig.getInstance().getEmailVerificationLinkUrl();
		Map<String, String> headers = CartPrefs.getAuthHeaders(this);
		JSONObject jsonmain = new JSONObject();
		try{
			jsonmain.put("userId",userInfo.getId());
			jsonmain.put("email",userInfo.getEmail());
		}catch (Exception e){
			e.printStackTrace();
		}
		showProgress(true);
		RequestQueues.getDefaultQueue(getApplicationContext()).add(new CartAddRequest(validateEmailUrl, this, this, new CJRStatus(),null,headers,jsonmain.toString(),Request.Method.POST));
		checkUserInfo();
	}
	/**
	 * Posts the id and mobile from userInfo to the OTP URL with the spinner shown; the reply
	 * arrives as CJRGetOTP.
	 */
	private void requestPhoneOtp(){
		String validatePhoneUrl = ServerConfig.getInstance().getOtpUrl();
		Map<String, String> headers = CartPrefs.getAuthHeaders(this);
		JSONObject jsonmain = new JSONObject();
		try{
			jsonmain.put("userId",userInfo.getId());
			jsonmain.put("phone",userInfo.getMobile());
		}catch (Exception e){
			e.printStackTrace();
		}
		showProgress(true);
		RequestQueues.getDefaultQueue(getApplicationContext()).add(new CartAddRequest(validatePhoneUrl, this, this, new CJRGetOTP(),null,headers,jsonmain.toString(),Request.Method.POST));

	}

	private void checkUserInfo()
	{
		// Continues with the next pending change: mobile first, then email, then the other details

		Log.d("Profile OTP", "CheckUserInfo() entered");

		Log.d("Profile OTP", "mHasToChangeDetails: "+ changeDetails);
		Log.d("Profile OTP", "mHasToChangeEmail: "+ changeEmail);
		Log.d("Profile OTP", "mHasToChangeMobile: "+ changeMobile);

		if (changeMobile) {
			Log.d("Profile OTP", "mHasToChangeMobile");
			changeMobile = false;
			showVerifyMobileDialog(userInfo.getMobile());
		} else if (changeEmail) {
			Log.d("Profile OTP", "mHasToChangeEmail");
			changeEmail = false;
			showVerifyEmailDialog2(pendingUserInfo.getEmail());
		} else if (changeDetails) {
			Log.d("Profile OTP", "mHasToChangeDetails");
			changeDetails = false;
			putProfileToServer(pendingUserInfo); // Put other profile details
		}
	}
	private void verifyOtp(String otp, String userID){
		String validatePhoneUrl = ServerConfig.getInstance().getValidatePhoneUrl();
		Map<String, String> headers = CartPrefs.getAuthHeaders(this);
		JSONObject jsonmain = new JSONObject();
		try{
			jsonmain.put("userId",userID);
			jsonmain.put("otp",otp);
		}catch (Exception e){
			e.printStackTrace();
		}
		// checkUserInfo runs before the validation request is queued, so the next pending change,
		// such as the email dialog, opens while the OTP is being checked; the result arrives as
		// CJROTPStatus.
		checkUserInfo();
		RequestQueues.getDefaultQueue(getApplicationContext()).add(new CartAddRequest(validatePhoneUrl, this, this, new CJROTPStatus(),null,headers,jsonmain.toString(),Request.Method.POST));

	}

	@Override
	public void onSavedCards() {
		if(pager != null){
			// Index 2 is the position onPageSelected treats as the saved-cards tab, so its title
			// and spinner or error handling follow.
			pager.setCurrentItem(2);
		}
	}
	
	@Override
	public void onUnverifiedClick() {
		// Opening edit mode and labelling the button "Save" makes the next edit tap save the
		// details.
		ProfileFragment profileFragment = pagerAdapter.getDetailsFragment();
		if (profileFragment != null) {
			profileFragment.enterEditMode();
		}
		setEditButtonLabel("Save");
	}

	@Override
	public void onNetworkRetry() {
		// On the first call userInfo is still the empty object from onCreate; the details arrive
		// later with the profile reply.
		setupPager(userInfo);
		String cartId = CartPrefs.getCartId(this);
		// Without a stored cart id the cart is fetched first, and its reply then loads the
		// profile; with an id the profile loads at once.
		if(cartId == null){
			fetchCart();
		}else{
			loadProfile();
		}
		loadSavedCards();
		skipResumeLoad = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A missing cart id again goes through fetchCart, whose reply ends in loadProfile, so each
		// later resume refreshes the profile either way.
		if(!skipResumeLoad){
			String cartId = CartPrefs.getCartId(this);
			if(cartId == null){
				fetchCart();
			}else{
				loadProfile();
			}
		}
	}
	
	/**
	 * Relabels the activity's edit button from the message's obj, which the cast requires to be a
	 * String or null; the activity is the one passed in onCreate.
	 */
	public static class ProfileHandler extends Handler {
		
		private AJRProfileActivity activity;
		
		/**
		 * Instantiates a new profile handler.
		 *
		 * @param activity the activity
		 */
		public ProfileHandler(AJRProfileActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			this.activity.setEditButtonLabel((String)msg.obj);
		}
	}
}
