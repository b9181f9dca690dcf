/*
 * Runs the account screen: it sizes and wires the header and menu rows, fills the header from
 * stored user details, and sends each tap either to the target screen or to sign-in. Being signed
 * in means only that the "sso_token=" preference holds a non-null value, and every row and the
 * header check it that way. Opening another screen shows the progress overlay, and onResume hides
 * it and redraws the header. Sign-out opens the home screen, sends a DELETE to the sign-out URL,
 * wipes stored user and cart data, redraws the header and logs the messaging SDK out, in that
 * order.
 */
package com.calnero.videocon.d2h.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.calnero.videocon.d2h.AJRAuthActivity;
import com.calnero.videocon.d2h.AJRHelpActivity;
import com.calnero.videocon.d2h.AJRMainActivty;
import com.calnero.videocon.d2h.AJRNotificationSettingsWebview;
import com.calnero.videocon.d2h.AJROrders;
import com.calnero.videocon.d2h.AJRProfileActivity;
import com.calnero.videocon.d2h.DeliveryAddressActivity;
import com.calnero.videocon.d2h.R;
import com.calnero.videocon.d2h.app.CJRJarvisApplication;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.calnero.videocon.d2h.utils.ImageLoaderHolder;
import com.urbanairship.push.PushManager;

import java.util.HashMap;
import java.util.Map;

import com.lanvanix.sdk.Lanvanix;
import com.lanvanix.sdk.LanvanixFactory;

import net.calnero.paytm.common.cache.FileCache;
import net.calnero.paytm.common.entity.CJRItem;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.recharge.CJRFrequentOrderList;
import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;
import net.calnero.paytm.common.http.CartAddRequest;

/**
 * The fragment is its own click listener for every row and the contact button, so onClick has to
 * map each view id to its action.
 */
public class AccountFragment extends BaseDataFragment implements
		View.OnClickListener, Response.Listener<IJRDataModel>, Response.ErrorListener {

	private RelativeLayout profileLayout, userLayout;

	private RelativeLayout ordersLayout, notificationSettingsLayout,
			deliveryAddressLayout, helpFaqLayout, feedbackLayout,
			signOutLayout;

	private TextView nameText, verificationText;

	private View rootView;

	private ScrollView scrollView;

	private ImageView contactUsButton;
	
	private ImageView userImage;
	
	/**
	 * This overlay is shown when a row opens another screen or the sign-in flow, and it stays up
	 * until onResume hides it.
	 */
	private RelativeLayout progressLayout;
	
	private TextView versionText;
	
	private RelativeLayout deliveryAddressAltLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so the root's layout_* attributes are not
		// resolved against the container, and the fragment framework attaches the returned view.
		rootView = inflater.inflate(R.layout.fragment_my_account, null);
		// This must run before the view is returned, because onResume and updateUserUI use the
		// fields it assigns.
		initViews();
		return rootView;
	}

	private void initViews() {
		// The photo and its corner frame are both set to three grid units square: a grid unit of
		// 20 gives 60 by 60.
		int gridUnit = AppUtils.getGridUnit(getActivity());
		userImage = (ImageView) rootView.findViewById(R.id.img_user);
		userImage.getLayoutParams().width = gridUnit * 3;
		userImage.getLayoutParams().height = gridUnit * 3;
		RelativeLayout lytUserImgCorner = (RelativeLayout) rootView.findViewById(R.id.lyt_user_image);
		lytUserImgCorner.getLayoutParams().width = gridUnit * 3;
		lytUserImgCorner.getLayoutParams().height = gridUnit * 3;
		progressLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_page_progress);
		verificationText = (TextView) rootView.findViewById(R.id.verification_text);
		nameText = (TextView) rootView.findViewById(R.id.name);
		scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
		versionText = (TextView) rootView.findViewById(R.id.app_version);
		contactUsButton = (ImageView) rootView.findViewById(R.id.account_contact_us);

		profileLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_profile);
		userLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_user);
		
		ordersLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_your_orders);
		notificationSettingsLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_notification_settings);
		 
		deliveryAddressLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_delivery_address);
		helpFaqLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_help_faq);
		feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_app_feedback);
		signOutLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_sign_out);
		deliveryAddressAltLayout = (RelativeLayout) rootView.findViewById(R.id.lyt_delivery_address);

		AppUtils.log("PVN", "updateUI() call from init()");
		profileLayout.setOnClickListener(this);
		userLayout.setOnClickListener(this);
		ordersLayout.setOnClickListener(this);
		notificationSettingsLayout.setOnClickListener(this);
		deliveryAddressLayout.setOnClickListener(this);
		helpFaqLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		contactUsButton.setOnClickListener(this);
		signOutLayout.setOnClickListener(this);
		deliveryAddressAltLayout.setOnClickListener(this);
		// The label is set only inside the try, so if the package lookup fails it keeps whatever
		// text the layout gave it.
		String version = "Walletly Android App V";
		
		try {
			version = version + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			versionText.setText(version);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	private void updateUserUI() {
		// The header is filled from values stored through AppUtils, and it is called from onResume
		// and after sign-out, so it must handle both states.
		if (isSignedIn()) {
			String firstName = AppUtils.getFirstName(getActivity());
			String lastName = AppUtils.getLastName(getActivity());
			String userName = AppUtils.getEmail(getActivity());
			String mobile = AppUtils.getMobile(getActivity());
			String userImageUrl = AppUtils.getUserImageUrl(getActivity());
			int isMobileVerified = AppUtils.getMobileVerified(getActivity());

			// The photo loads asynchronously, and Volley's ImageLoader may call onResponse once at
			// once with a null bitmap (isImmediate true) and again when the download finishes,
			// hence the null checks. The activity check skips updates that arrive after the screen
			// is finishing or detached.
			if(userImageUrl != null){
				AppUtils.log("PVN", "userImageUrl :: " + userImageUrl);
				ImageLoader imageLoader = ImageLoaderHolder.INSTANCE.getImageLoader();
				imageLoader.get(userImageUrl, new ImageLoader.ImageListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.log("PVN", "ImageListener.onErrorResponse() error ::" + error);
					}
					
					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

						if (getActivity() != null && ! getActivity().isFinishing()) {
							AppUtils.log("PVN", "ImageListener onResponse()");
							if (response != null) {
								AppUtils.log("PVN", "response != null");
								Bitmap bitmap = response.getBitmap();
								if (bitmap != null) {
									AppUtils.log("PVN", "bitmap != null");
									userImage.setImageBitmap(bitmap);
									userImage.invalidate();
								}
							}
						}
					}
				});
			}
			// Name fallback order: first name (with " " and the last name added whenever the last
			// name is non-null), then last name, then email, then mobile. For example, first "A"
			// with last "B" shows "A B", and a blank first name with last "B" shows "B". If all
			// four are blank, the text is left unchanged.
			if((firstName!=null) && (firstName.trim().length()>0)){
				if(lastName != null){
					firstName =firstName + " " +lastName;
				}
				nameText.setText(firstName);
			}else if((lastName != null) && (lastName.trim().length()>0)){
				nameText.setText(lastName);
			}else if((userName != null) && (userName.trim().length()>0)){
				nameText.setText(userName);
			}else if((mobile != null) && (mobile.trim().length()>0)){
				nameText.setText(mobile);
			}

			// Only a stored value of 0 counts as unverified, and any other value gets the verified
			// badge with the hint hidden.
			if(isMobileVerified == 0){
				verificationText.setVisibility(View.VISIBLE);
				verificationText.setText("You are one step away from verifying your account");
				nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.non_verified_user, 0);
			}else {
				nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.verified_user_image, 0);
				verificationText.setVisibility(View.GONE);
			}
			Log.d("TAG", String.valueOf(isMobileVerified));

			signOutLayout.setVisibility(View.VISIBLE);
		} else {
			// display default user
			nameText.setText("Hello!\nSign In to Walletly");
			signOutLayout.setVisibility(View.GONE);
			verificationText.setVisibility(View.GONE);
			nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					0, 0);

			Toast.makeText(getActivity(), "set default user image", Toast.LENGTH_SHORT);
			AppUtils.log("PVN", "set default user image ");
			userImage.setImageResource(R.drawable.ic_default_user);
		}
	}

	/**
	 * clear session
	 */
	private void clearSession() {
		// Putting null for a key removes it, so after this isSignedIn returns false. commit writes
		// synchronously, so later reads in the same flow see the cleared values.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("sso_token=", null);
		
		editor.putString("first name", null);
		editor.putString("last name", null);
		editor.putString("email", null);
		editor.putString("mobile", null);
		editor.putString("userImage", null);
		editor.commit();
		//clear cached frequent orders
		FileCache.deleteFile(getActivity(), "frequent_order_list");
	}


	@Override
	public void onEditViewClick(View view) {

	}

	/**
	 * Any non-null token counts as signed in, even an empty string.
	 */
	private boolean isSignedIn() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String ssoToken = prefs.getString("sso_token=", null);
		if (ssoToken!=null) {
			return true;
		}
		return false;
	}


	@Override
	public void onClick(View v) {
		// The user header and the profile row both open the profile, and ids not listed here are
		// ignored.
		switch (v.getId()) {
		case R.id.lyt_user:
			openProfile();
			break;
		case R.id.lyt_profile:
			openProfile();
			break;
		case R.id.lyt_your_orders:
			openYourOrders();
			break;
		case R.id.lyt_delivery_address:
			openDeliveryAddress();
			break;
		case R.id.lyt_notification_settings:
			openNotificationSettings();
			break;
		case R.id.lyt_help_faq:
			openHelp();
			break;
		case R.id.account_contact_us:
			contactUs();
			break;
		case R.id.lyt_sign_out:
			signOut();
			break;
		case R.id.lyt_app_feedback:
			sendFeedback();
			break;
		default:
			break;
		}

	}

	private void openDeliveryAddress() {
		// The overlay is shown before the sign-in check, so it also covers the switch to the
		// sign-in screen.
		progressLayout.setVisibility(View.VISIBLE);
		if(isSignedIn()){
			Intent deliveryAddrActivity = new Intent(getActivity(), DeliveryAddressActivity.class);
			// The server and catalog values come from the base class and are passed on to the next
			// screen unchanged.
			deliveryAddrActivity.putExtra("current_server", server);
			deliveryAddrActivity.putExtra("current_catalog", catalog);
			getActivity().startActivity(deliveryAddrActivity);
		}else {
			// Signed-out users go to sign-in with this activity's class name, so the auth screen
			// can be told where to continue afterwards.
			startSignIn(DeliveryAddressActivity.class.getName(), false);
		}
	}

	private void signOut() {
		// The event is tracked before sign-out runs, while the session still exists.
		ApsalarTracker.trackEvent("SignOut", 2);
		performSignOut();

	}

	private void openHelp() {
		progressLayout.setVisibility(View.VISIBLE);
		ApsalarTracker.trackEvent("Help", 2);
		Intent helpActivity = new Intent(getActivity(), AJRHelpActivity.class);
		helpActivity.putExtra("current_server", server);
		helpActivity.putExtra("current_catalog", catalog);
		getActivity().startActivity(helpActivity);
	}

	private boolean hasPushToken() {
		// A non-null push registration ID means the device is registered for push, which the
		// notification settings page depends on.
		return PushManager.shared().getAPID() !=null;
	}
	
	private void openNotificationSettings() {
		// if apid not available, tell the user that we are not registered
		if (hasPushToken()) {
			progressLayout.setVisibility(View.VISIBLE);
			if (isSignedIn()) {
				Intent obj = new Intent(getActivity(),
						AJRNotificationSettingsWebview.class);
				// CLEAR_TOP with NEW_TASK reuses an existing instance of the settings screen and
				// clears the activities above it.
				obj.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				obj.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(obj);
			} else {
				startSignIn(AJRNotificationSettingsWebview.class.getName(), false);
			}
		} else {
			AppUtils.showAlert(getActivity(), "", getResources().getString(R.string.msg_apid_not_available));
		}
	}

	private void sendFeedback() {
		progressLayout.setVisibility(View.VISIBLE);
		// This builds a plain-text send intent addressed to the feedback mailbox, with blank lines
		// for the user's text and a footer giving the app version, device and OS release.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { "feedback@mail.example" });
		// If the package lookup fails, version stays null and the footer reads "null" through
		// string concatenation.
		String version = null;
		try {
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		try {

			// The manufacturer's first letter is upper-cased, so "samsung" becomes "Samsung". An
			// empty value would throw inside charAt, and the catch below would leave the intent
			// without a subject or body.
			String mManufacturerName = Build.MANUFACTURER; 

			if(isSignedIn()){
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback from "+AppUtils.getFirstName(getActivity()) + " " +AppUtils.getLastName(getActivity()));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\n\n\n-----------------------------------------------------------\n"+
						"Walletly "+ version + " on "+ Character.toUpperCase(mManufacturerName.charAt(0)) + mManufacturerName.substring(1)+
						" "+ Build.MODEL +" running Android " + Build.VERSION.RELEASE + " (Walletly user "+ AppUtils.getEmail(getActivity()) + ")");

				// The user is copied in only when an email is stored, although the subject and
				// footer are written even when names or email are null.
				if (AppUtils.getEmail(getActivity()) != null) {
					emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[] { AppUtils.getEmail(getActivity()) });
				}

			}else{
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\n\n\n-----------------------------------------------------------\n"+
						"Walletly "+ version + " on "+ Character.toUpperCase(mManufacturerName.charAt(0)) + mManufacturerName.substring(1)+
						" "+ Build.MODEL +" running Android " + Build.VERSION.RELEASE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// A chooser lets the user pick the mail app. If no app can handle it, the exception is
			// logged and the overlay stays until onResume.
			startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_mail)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like sendFeedback, but goes to the care mailbox with "Help query" subjects and never
	 * adds a CC.
	 */
	public void contactUs() {
		progressLayout.setVisibility(View.VISIBLE);
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { "care@mail.example" });
		String version = null;
		try {
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			String mManufacturerName = Build.MANUFACTURER; 
			if(isSignedIn()){
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Help query from "+AppUtils.getFirstName(getActivity()) + " " +AppUtils.getLastName(getActivity()));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\n\n\n-----------------------------------------------------------\n"+
						"Walletly "+ version + " on "+ Character.toUpperCase(mManufacturerName.charAt(0)) + mManufacturerName.substring(1)+
						" "+ Build.MODEL +" running Android " + Build.VERSION.RELEASE + " (Walletly user "+ AppUtils.getEmail(getActivity()) + ")");
			}else{
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Help query");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\n\n\n-----------------------------------------------------------\n"+
						"Walletly "+ version + " on "+ Character.toUpperCase(mManufacturerName.charAt(0)) + mManufacturerName.substring(1)+
						" "+ Build.MODEL +" running Android " + Build.VERSION.RELEASE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_mail)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void openYourOrders() {
		progressLayout.setVisibility(View.VISIBLE);
		Activity act = getActivity();
		// The customer ID is attached to the event only when the fragment is attached, otherwise a
		// plain event is sent.
		if (act != null) {
			ApsalarTracker.trackEventWithArgs("YourOrders", 2, "CustomerId", AppUtils.getCustomerId(act));
		} else {
			ApsalarTracker.trackEvent("YourOrders", 2);
		}
		if (isSignedIn()) {
			Intent ordersIntent = new Intent(getActivity(), AJROrders.class);
			ordersIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ordersIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getActivity().startActivity(ordersIntent);
		} else {
			startSignIn(AJROrders.class.getName(), false);
		}
	}

	private void openProfile() {
		ApsalarTracker.trackEvent("Settings", 2);
		progressLayout.setVisibility(View.VISIBLE);
		// Signed-out users go to sign-in with no follow-up screen but with the step-2 flag set.
		if (isSignedIn()) {
			Intent profileIntent = new Intent(getActivity(), AJRProfileActivity.class);
			profileIntent.putExtra("current_server", server);
			getActivity().startActivity(profileIntent);
		} else {
			startSignIn(null, true);
		}
	}

	/**
	 * startSignIn
	 * @param resultantClassName
	 */
	private void startSignIn(String resultantClassName, boolean openStep2) {
		// The stored session is wiped first, so no partial user data survives into the new
		// sign-in. The request goes through the host activity with code 111, so that activity's
		// onActivityResult gets the result, not this fragment.
		clearSession();
		Intent i = new Intent(getActivity(), AJRAuthActivity.class);
		if (resultantClassName!=null) {
			i.putExtra("resultant activity", resultantClassName);
		}
		if (openStep2) {
			i.putExtra("sign_in_sign_up_with_step_2", true);
		}
		getActivity().startActivityForResult(i, 111);

	}

	private void performSignOut() {
		// load home again
		CJRHomePageItem homeItem = new CJRHomePageItem();
		SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The saved home URL, or an empty string if none, is wrapped in a home page item so the
		// main screen reloads its home content.
		String url = prefs.getString("home_url", "");
		homeItem.setUrl(url);
		// clear cashed frequent order list
		FileCache.deleteFile(getActivity(), "frequent_order_list");
		
		// CLEAR_TOP with NEW_TASK returns to the main screen and clears the activities above it.
		Intent loadHome = new Intent(getActivity(), AJRMainActivty.class);
		loadHome.putExtra("extra_home_data", homeItem);
		loadHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		loadHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


		getActivity().startActivity(loadHome);


		//call sign out api
		callSignOutApi();

		clearSession();
		clearUserCache();
		// Once the preferences are cleared, this redraws the header in the signed-out state and
		// the scroll returns to the top.
		updateUserUI();
		scrollView.scrollTo(0, 0);

		onSignedOutCleanup();
	}

	private void onSignedOutCleanup() {
		// The messaging SDK's session and message store belong to the signed-out user too.
		Lanvanix lanvanix = LanvanixFactory.createInstance(getActivity(), "YOUR_APP_ID_HERE");
		if (lanvanix != null) {
			lanvanix.logout();
		}
	}

	private void clearUserCache() {
		// User ids are reset to "0" and 0 rather than cleared, and the cart id is removed. The
		// app-wide frequent-order list is dropped only while an activity is attached.
		CartPrefs.setUserId(getActivity(), "0");
		CartPrefs.setNumericUserId(getActivity(), 0);
		CartPrefs.saveCartId(getActivity(),(String)null);

		if(getActivity() != null) {
			((CJRJarvisApplication) getActivity().getApplication()).setFrequentOrder((CJRFrequentOrderList) null);
		}
	}

	private void callSignOutApi() {
		// signOut server call
		try {
			// The call is made only when a network is available. It is fire-and-forget with no
			// listeners, and any exception, including a detached activity, is logged and
			// swallowed.
			if (AppUtils.isNetworkAvailable(getActivity())) {
				String url = ServerConfig.getInstance().getSignOutUrl();
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization",AppUtils.getAuthToken(getActivity()));

				if (url != null) {
					// The cart id is added as a path segment: a base URL ending "/signout" and
					// cart id 42 give "/signout/42".
					url = url + '/'+ CartPrefs.getCartId(getActivity());
					
					AppUtils.log("CJRSlideMenuHelper", "Calling sign out api : "+ url);
					RequestQueues.getDefaultQueue(getActivity().getApplicationContext()).add(new CartAddRequest(url, null, null, null, null, headers, null, Request.Method.DELETE));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onItemSelected(CJRItem item) {

	}

	@Override
	public void refreshContent() {

	}

	@Override
	public void onDataLoaded(IJRDataModel model, String urlString) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The overlay shown before opening another screen is hidden on return, and the header is
		// redrawn in case sign-in, profile edits or sign-out changed the stored user.
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
		}
		AppUtils.log("PVN", "updateUI() call from onResume()");
		updateUserUI();
		
	}

}
