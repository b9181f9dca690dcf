/*
 * Runs a slide-out side menu inside a host BaseActivity. The constructor sizes the rows from the
 * app's grid unit, applies fonts, and registers this helper as the click listener for the menu's
 * rows and buttons. onClick routes most taps through launchWithAction, which slides the menu out
 * and then starts the chosen screen, a sign-in flow or sign-out. The user counts as signed in when
 * the "sso_token=" preference is non-empty. fetchUserInfo queues a profile request; a success
 * reaches onProfileLoaded, and a 401 or 410 error triggers a local sign-out. The cart summary is
 * read from CartPrefs, and messages arrive through the MessageCallback methods, which fill the
 * list adapter and the first-message preview.
 */
package com.calnero.videocon.d2h;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.adapter.MessageAdapter;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.urbanairship.richpush.RichPushManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calnero.paytm.common.cache.FileCache;
import net.calnero.paytm.common.entity.CJRPTMessage;
import net.calnero.paytm.common.entity.CJRProfile;
import net.calnero.paytm.common.entity.CJRServer;
import net.calnero.paytm.common.entity.CJRUserInfo;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRCatalog;
import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;
import net.calnero.paytm.common.http.CartAddRequest;
import net.calnero.paytm.common.http.PincodeCheckRequest;
import net.calnero.paytm.common.http.RequestParams;

/**
 * Acts as the listener for view clicks, for its own hide animation, and for the profile request's
 * success and error. It also receives the adapter's scroll-end event and message callbacks, so one
 * instance holds all the menu state below.
 */
public class SlideMenuHelper implements View.OnClickListener, Animation.AnimationListener,
		Response.ErrorListener, Response.Listener, MessageAdapter.ScrollEndListener, MessageCallback {

	private LinearLayout menuLayout;
	private View menuRoot;
	private Button signInOutButton;
	private BaseActivity activity;
	private Reloadable ordersScreen;
	/**
	 * Set by onAnimationStart and cleared by onAnimationEnd, but only for the animation currently
	 * on menuLayout. hideMenu does nothing while this is true, so repeated taps cannot restart the
	 * slide-out.
	 */
	private boolean menuAnimating;
	private CJRUserInfo userInfo;
	/**
	 * onAnimationEnd treats an ending animation equal to this one as a hide that must also notify
	 * refreshListener before the menu is hidden.
	 */
	private Animation hideAnimation;

	/**
	 * Forwarded as the "current_server" extra on the intents built in this class.
	 */
	private CJRServer server;
	/**
	 * Set through setCatalog and forwarded as the "current_catalog" extra next to server.
	 */
	private CJRCatalog catalog;
	private Refreshable refreshListener;
	private Resources resources;
    public interface SignOutListener{
        void onSignOut();
    }
    /**
     * Notified by signOut2 before any local sign-out cleanup runs.
     */
    private SignOutListener signOutListener;
	/**
	 * Replaced as a whole by onMessagesLoaded. The adapter gets new data through addMessages, not
	 * through this reference.
	 */
	private ArrayList<CJRPTMessage> messages = new ArrayList<CJRPTMessage>();
	private MessageAdapter messageAdapter;
    private  ListView messageList;
    /**
     * Last index reported by onMessagesLoaded. A negative value is passed to the adapter as false.
     */
    private int lastMessageIndex=0;
    /**
     * Once true, onMessagesLoaded no longer overwrites the preview. onScrollEnd also sets it.
     */
    private boolean firstMessageShown;

	/**
	 * Every view is looked up by id, so the activity's content view must already hold
	 * lyt_menu_root, menu_layout and message_list; a missing id gives a NullPointerException here.
	 * applyLayoutHeights runs applyPaddings first, then applyTextStyles and resizeCheckoutButton
	 * adjust the checkout button in that order.
	 */
	public SlideMenuHelper(BaseActivity activity) {
		this.activity = activity;
		resources = activity.getResources();
		menuRoot = activity.findViewById(R.id.lyt_menu_root);
		menuRoot.setOnClickListener(this);
		menuLayout = (LinearLayout) activity.findViewById(R.id.menu_layout);
		applyLayoutHeights();
		applyTextStyles();
		resizeCheckoutButton();
		// Passing true shows the notifications row and its separator from the start.
		setNotificationsVisible(true);
		
		LinearLayout menuLyt = (LinearLayout) menuRoot
				.findViewById(R.id.menu_layout);
		AppUtils.setWidthRatio(activity, menuLyt, 0.8f);
		RelativeLayout layout = (RelativeLayout) menuRoot
				.findViewById(R.id.slide_layout);

		RelativeLayout showMsgLayout = (RelativeLayout) menuRoot.findViewById(R.id.lyt_show_messages);
		showMsgLayout.setOnClickListener(this);
		
		RelativeLayout settingLayout = (RelativeLayout) menuRoot.findViewById(R.id.lyt_setting);
		settingLayout.setOnClickListener(this);
		
		RelativeLayout msgLayout = (RelativeLayout) menuRoot.findViewById(R.id.lyt_show_messages);
		msgLayout.setOnClickListener(this);
		
		RelativeLayout hideMsgLayout = (RelativeLayout) menuRoot.findViewById(R.id.lyt_hide_messages);
		hideMsgLayout.setOnClickListener(this);
		
		RelativeLayout helpLayout = (RelativeLayout) menuRoot.findViewById(R.id.lyt_help_center);
		helpLayout.setOnClickListener(this);
		
		RelativeLayout notificationsLayout = (RelativeLayout)menuRoot.findViewById(R.id.lyt_notifications);
		notificationsLayout.setOnClickListener(this);
				
		RelativeLayout userInfoLayout = (RelativeLayout) menuRoot.findViewById(R.id.lyt_user_info);
		userInfoLayout.setOnClickListener(this);
		
		Button checkoutButton = (Button)menuRoot.findViewById(R.id.btn_checkout);
		checkoutButton.setOnClickListener(this);
		
		LinearLayout cartLayout = (LinearLayout)menuRoot.findViewById(R.id.lyt_cart);
		cartLayout.setOnClickListener(this);
		
		Button settingsButton = (Button)menuRoot.findViewById(R.id.btn_settings);
		settingsButton.setOnClickListener(this);
		
		Button ledgerButton = (Button)menuRoot.findViewById(R.id.btn_ledger);
		ledgerButton.setOnClickListener(this);
		
		Button helpCentreButton = (Button)menuRoot.findViewById(R.id.btn_help_center);
		helpCentreButton.setOnClickListener(this);
		
		Button notificationButton = (Button)menuRoot.findViewById(R.id.btn_notifications);
		notificationButton.setOnClickListener(this);
		
		Button yourOrderButton = (Button)menuRoot.findViewById(R.id.btn_your_order);
		yourOrderButton.setOnClickListener(this);
		
		RelativeLayout yourOrderLayout = (RelativeLayout)menuRoot.findViewById(R.id.lyt_your_order);
		yourOrderLayout.setOnClickListener(this);

		// Tapping the first-message container opens the bargain screen through action 5.
		LinearLayout bargainLayout = (LinearLayout)menuRoot.findViewById(R.id.lyt_msg_container);
		bargainLayout.setOnClickListener(this);

		Button cashWalletButton = (Button)menuRoot.findViewById(R.id.btn_cash_wallet);
		cashWalletButton.setOnClickListener(this);
		
		RelativeLayout cashWallet = (RelativeLayout)menuRoot.findViewById(R.id.lyt_cash_wallet);
		cashWallet.setOnClickListener(this);
		
		RelativeLayout ledger = (RelativeLayout)menuRoot.findViewById(R.id.lyt_ledger);
		ledger.setOnClickListener(this);
		
		ImageView userImg = (ImageView) menuRoot.findViewById(R.id.img_user);
		userImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		signInOutButton = (Button) menuRoot.findViewById(R.id.btn_sign_in_out);
		signInOutButton.setOnClickListener(this);
		
		RelativeLayout signOutLayout = (RelativeLayout)menuRoot.findViewById(R.id.lyt_sign_in_out);
		signOutLayout.setOnClickListener(this);
		RelativeLayout settingsLayout = (RelativeLayout)menuRoot.findViewById(R.id.lyt_settings);
		settingsLayout.setOnClickListener(this);
		// The adapter starts with the same list object as the messages field. Later loads reach it
		// through addMessages.
		messageAdapter = new MessageAdapter(activity,messages);
		messageAdapter.setOnScrollEndListener(this);
		messageList = (ListView) activity.findViewById(R.id.message_list);
		messageList.setAdapter(messageAdapter);
		// A tap on any row opens the bargain screen; the tapped position is not used.
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				launchWithAction(null, 5);
			}
		});
	}

	public void setCatalog(CJRCatalog catalog) {
		this.catalog = catalog;
	}

	public void setSignOutListener(SignOutListener onSignOutListener) {
	    signOutListener = onSignOutListener;
	}

	/**
	 * Sets the checkout height to half a grid unit; with a grid unit of 40 that is 20 px. This
	 * runs after applyTextStyles set the button's layout height to 1.5 units.
	 */
	private void resizeCheckoutButton() {

		Button btnCheckout = (Button) menuRoot.findViewById(R.id.btn_checkout);

		int gridUnit = AppUtils.getGridUnit((Context) activity);
		btnCheckout.setHeight(gridUnit / 2);
	}

	/**
	 * Besides the current server and catalog, the extras are fixed values, and the
	 * "is_from_slide_menu" flag marks the launch as coming from this menu.
	 */
	private void launchBargain() {

		Intent bargainIntent = new Intent(activity, AJRBarginActivity.class);
		
		bargainIntent.putExtra("is_from_slide_menu",true);
		bargainIntent.putExtra("merchant_id","1");
		bargainIntent.putExtra("merchant_name", "Acme");
		bargainIntent.putExtra("is_customer_test_merchant_id",true);
		bargainIntent.putExtra("current_server",server);
		bargainIntent.putExtra("current_catalog",catalog);
		activity.startActivity(bargainIntent);
	}

	/**
	 * A positive count shows the badge with that number. Zero or a negative count hides the badge
	 * with GONE, so it takes no space.
	 */
	public void refreshNotificationCount() {
		int count =  RichPushManager.b().c().d().b();
        if (count > 0) {
        	showNotificationCount(count);
		} else {
			setNotificationCountVisibility(View.GONE);
		}
        
	}

	/**
	 * Indents each row horizontally by half a grid unit. Buttons get left padding only, so their
	 * labels start indented while their right edge stays flush.
	 */
	private void applyPaddings(){
		
		float gridUnit = AppUtils.getGridUnit((Context) activity);
		
		RelativeLayout cashWallet = (RelativeLayout)menuRoot.findViewById(R.id.lyt_cash_wallet);
		// The cast binds before the division: a grid unit of 45.7 becomes 45, then 45/2 gives 22
		// px by integer division.
		cashWallet.setPadding((int)gridUnit/2, 0, (int)gridUnit/2, 0);
		
		RelativeLayout ledger = (RelativeLayout)menuRoot.findViewById(R.id.lyt_ledger);
		ledger.setPadding((int)gridUnit/2, 0, (int)gridUnit/2, 0);
		
		RelativeLayout yourOrderLayout = (RelativeLayout)menuRoot.findViewById(R.id.lyt_your_order);
		yourOrderLayout.setPadding((int)gridUnit/2, 0, (int)gridUnit/2, 0);
		
		RelativeLayout settingsLayout = (RelativeLayout)menuRoot.findViewById(R.id.lyt_settings);
		settingsLayout.setPadding((int)gridUnit/2, 0, (int)gridUnit/2, 0);
		
		RelativeLayout helpCenterLayout = (RelativeLayout)menuRoot.findViewById(R.id.lyt_help_center);
		helpCenterLayout.setPadding((int)gridUnit/2, 0, (int)gridUnit/2, 0);
		
		RelativeLayout notificationsLayout = (RelativeLayout)menuRoot.findViewById(R.id.lyt_notifications);
		notificationsLayout.setPadding((int)gridUnit/2, 0, (int)gridUnit/2, 0);
		
		RelativeLayout signInOutLayout = (RelativeLayout)menuRoot.findViewById(R.id.lyt_sign_in_out);
		signInOutLayout.setPadding((int)gridUnit/2, 0, (int)gridUnit/2, 0);
		
        Button cashWalletButton = (Button)menuRoot.findViewById(R.id.btn_cash_wallet);
        cashWalletButton.setPadding((int)gridUnit/2, 0, (int)gridUnit/2, 0);
	
        Button ledgerButton = (Button)menuRoot.findViewById(R.id.btn_ledger);
        ledgerButton.setPadding((int)gridUnit/2, 0, (int)gridUnit/2, 0);
		
		Button yourOrderButton = (Button)menuRoot.findViewById(R.id.btn_your_order);
		yourOrderButton.setPadding((int)gridUnit/2, 0, 0, 0);
		
		Button settingsButton = (Button)menuRoot.findViewById(R.id.btn_settings);
		settingsButton.setPadding((int)gridUnit/2, 0, 0, 0);
		
		Button helpCentreButton = (Button)menuRoot.findViewById(R.id.btn_help_center);
		helpCentreButton.setPadding((int)gridUnit/2, 0, 0, 0);
		
		Button notificationButton = (Button)menuRoot.findViewById(R.id.btn_notifications);
		notificationButton.setPadding((int)gridUnit/2, 0, 0, 0);
		
		Button signOutButton = (Button)menuRoot.findViewById(R.id.btn_sign_in_out);
		signOutButton.setPadding((int)gridUnit/2, 0, 0, 0);
		
		//message title
		RelativeLayout msgTitle = (RelativeLayout)menuRoot.findViewById(R.id.lyt_msg_title);
		msgTitle.setPadding((int)gridUnit/2, 0, (int)gridUnit/2, 0);
		TextView msgTextHeader = (TextView)menuRoot.findViewById(R.id.text_message_header);
		msgTextHeader.setPadding((int)gridUnit/2, 0, 0, 0);
		TextView msgListTitle = (TextView)menuRoot.findViewById(R.id.text_message_list_header);
		msgListTitle.setPadding((int)gridUnit/2, 0, 0, 0);
		//your shopping cart title
		TextView yourShoppingCart = (TextView)menuRoot.findViewById(R.id.text_cart_header);
		yourShoppingCart.setPadding((int)gridUnit/2, 0, 0, 0);
		
		RelativeLayout userInfo = (RelativeLayout)menuRoot.findViewById(R.id.lyt_user_info);
		userInfo.setPadding((int)gridUnit/2, 0, (int)gridUnit/2, 0);
		
		LinearLayout userAccInfo = (LinearLayout)menuRoot.findViewById(R.id.lyt_user_acc_info);
		userAccInfo.setPadding((int)gridUnit/2, 0, 0, 0);
		
		ImageView userImage = (ImageView)menuRoot.findViewById(R.id.img_user);
		// The user image is set square at 2.5 grid units; a grid unit of 40 gives 100 px per side.
		userImage.getLayoutParams().height = (int)(2.5*gridUnit);
		userImage.getLayoutParams().width = (int)(2.5*gridUnit);
		//cart
		RelativeLayout cartInfoLayout = (RelativeLayout)menuRoot.findViewById(R.id.lyt_cart_info);
		cartInfoLayout.setPadding((int)gridUnit/2, 0, (int)gridUnit/2, 0);
		RelativeLayout cartHeaderLayout = (RelativeLayout)menuRoot.findViewById(R.id.lyt_cart_header);
		cartHeaderLayout.setPadding((int)gridUnit/2, 0, (int)gridUnit/2, 0);
		//n products:total items
		TextView cartInfoText = (TextView)menuRoot.findViewById(R.id.text_cart_info);
		// Here the division happens before the cast. For positive grid units this gives the same
		// result as (int)gridUnit/2; for example 45.7 gives 22 either way.
		cartInfoText.setPadding((int)gridUnit/2, 0, (int)(gridUnit/2), 0);
		
	}
	
	/**
	 * Standard row height is 2.8 grid units; a grid unit of 40 gives 112 px. The casts to
	 * LinearLayout.LayoutParams require these rows to be direct children of a LinearLayout, or a
	 * ClassCastException is thrown.
	 */
	private void applyLayoutHeights() {

		applyPaddings();
		
		float gridUnit = AppUtils.getGridUnit((Context) activity);
		int itemHeight = (int)(2.8*gridUnit);
		LinearLayout.LayoutParams cashWalletParams = (LinearLayout.LayoutParams)menuRoot.findViewById(R.id.lyt_cash_wallet).getLayoutParams();
		cashWalletParams.height = itemHeight;
		
		LinearLayout.LayoutParams ledgerParams = (LinearLayout.LayoutParams)menuRoot.findViewById(R.id.lyt_ledger).getLayoutParams();
		ledgerParams.height = itemHeight;
		
		LinearLayout.LayoutParams yourOrderLayoutParams = (LinearLayout.LayoutParams)menuRoot.findViewById(R.id.lyt_your_order).getLayoutParams();
		yourOrderLayoutParams.height = itemHeight;
		
		LinearLayout.LayoutParams notificationsLayoutParams = (LinearLayout.LayoutParams)menuRoot.findViewById(R.id.lyt_notifications).getLayoutParams();
		notificationsLayoutParams.height = itemHeight;
		
		LinearLayout.LayoutParams settingsLayoutParams = (LinearLayout.LayoutParams)menuRoot.findViewById(R.id.lyt_settings).getLayoutParams();
		settingsLayoutParams.height = itemHeight;

		LinearLayout.LayoutParams helpCenterLayoutParams = (LinearLayout.LayoutParams)menuRoot.findViewById(R.id.lyt_help_center).getLayoutParams();
		helpCenterLayoutParams.height = itemHeight;
		
		LinearLayout.LayoutParams signInOutLayoutParams = (LinearLayout.LayoutParams)menuRoot.findViewById(R.id.lyt_sign_in_out).getLayoutParams();
		signInOutLayoutParams.height = itemHeight;
		
		Button cashWalletButton = (Button)menuRoot.findViewById(R.id.btn_cash_wallet);
		cashWalletButton.setHeight(itemHeight);
	
		Button ledgerButton = (Button)menuRoot.findViewById(R.id.btn_ledger);
		ledgerButton.setHeight(itemHeight);
		
		Button yourOrderButton = (Button)menuRoot.findViewById(R.id.btn_your_order);
		yourOrderButton.setHeight(itemHeight);
		RelativeLayout yourOrderLyt =
                (RelativeLayout)menuRoot.findViewById(R.id.lyt_your_order);
		yourOrderLyt.getLayoutParams().height = itemHeight;
		
		//message title
		RelativeLayout msgTitleLyt = (RelativeLayout)menuRoot.findViewById(R.id.lyt_msg_title);
		// Cast then multiply: a grid unit of 40.6 gives 40*2 = 80 px.
		msgTitleLyt.getLayoutParams().height = (int)gridUnit*2;
		LinearLayout firstMsgLyt = (LinearLayout)menuRoot.findViewById(R.id.lyt_first_msg_container);
		// 1.1 rows: an item height of 112 gives 123.2, truncated to 123 px.
		firstMsgLyt.getLayoutParams().height = (int)(itemHeight*1.1);
		RelativeLayout cartHeaderLyt = (RelativeLayout)menuRoot.findViewById(R.id.lyt_cart_header);
		cartHeaderLyt.getLayoutParams().height = (int)gridUnit*2;
		
		RelativeLayout userInfoLyt = (RelativeLayout)menuRoot.findViewById(R.id.lyt_user_info);
		// Two rows minus half a unit: with a grid unit of 40, 224 - 20 = 204 px.
		userInfoLyt.getLayoutParams().height = (int)(itemHeight*2 - gridUnit/2.0f);
		
		ImageView userImage = (ImageView)menuRoot.findViewById(R.id.img_user);
		userImage.getLayoutParams().width = (int)(2.5*gridUnit);
		
		RelativeLayout cartInfoLyt = (RelativeLayout)menuRoot.findViewById(R.id.lyt_cart_info);
		cartInfoLyt.getLayoutParams().height = itemHeight;

	}

	/**
	 * Applies font style 0 to each label. Buttons can share the TextView variable because Button
	 * extends TextView.
	 */
	private void applyTextStyles() {

		TextView text = (TextView) menuRoot.findViewById(R.id.text_name);
		AppUtils.applyFont(activity, text, 0);

		text = (TextView) menuRoot.findViewById(R.id.text_login);		
		AppUtils.applyFont(activity, text, 0);

		text = (TextView) menuRoot.findViewById(R.id.text_cart_header);			
		AppUtils.applyFont(activity, text, 0);

		text = (TextView) menuRoot.findViewById(R.id.text_cart_info);
		AppUtils.applyFont(activity, text, 0);

		text = (TextView) menuRoot.findViewById(R.id.text_message_header);
		AppUtils.applyFont(activity, text, 0);

		text = (TextView) menuRoot.findViewById(R.id.text_first_msg_from);
		AppUtils.applyFont(activity,text,0);

		text = (TextView) menuRoot.findViewById(R.id.text_message_list_header);
		AppUtils.applyFont(activity,text,0);

		text = (Button) menuRoot.findViewById(R.id.btn_cash_wallet);
        AppUtils.applyFont(activity, text, 0);

        text = (Button) menuRoot.findViewById(R.id.btn_ledger);
        AppUtils.applyFont(activity, text, 0);

        text = (Button) menuRoot.findViewById(R.id.btn_your_order);
        AppUtils.applyFont(activity, text, 0);

        text = (Button) menuRoot.findViewById(R.id.btn_settings);
        AppUtils.applyFont(activity, text, 0);

        text = (Button) menuRoot.findViewById(R.id.btn_help_center);
        AppUtils.applyFont(activity, text, 0);

        text = (Button) menuRoot.findViewById(R.id.btn_notifications);
        AppUtils.applyFont(activity, text, 0);

        text = (Button) menuRoot.findViewById(R.id.btn_sign_in_out);
        AppUtils.applyFont(activity, text, 0);
		
		Button btnCheckout = (Button) menuRoot.findViewById(R.id.btn_checkout);
		AppUtils.applyFont(activity, btnCheckout, 0);
		
		int gridUnit = AppUtils.getGridUnit((Context) activity);
		// Checkout is 1.5 grid units tall with half-unit side padding; a grid unit of 40 gives 60
		// px height and 20 px padding.
		btnCheckout.getLayoutParams().height = (int) (1.5*gridUnit);
		btnCheckout.setPadding(gridUnit/2, 0, gridUnit/2, 0);

	}

	/**
	 * The result is plain string concatenation of the URL and the default parameters from
	 * RequestParams. mainUrl must already be in a form that accepts that suffix as-is.
	 */
	private String appendAuthParams(String mainUrl) {
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(activity);

		mPrefs.getString("sso_token=", null);
		String defaultParams = RequestParams.getDefaultParams(activity, true);

		mainUrl = mainUrl + defaultParams;
		return mainUrl;
	}

	/**
	 * A null info still clears the field but saves nothing and leaves the views as they are. A
	 * non-null info is saved before the signed-in view is shown, because showSignedInState reads
	 * the names back through AppUtils.
	 */
	public void setUserInfo(CJRUserInfo info) {
		userInfo = info;
		if (userInfo != null) {
			AppUtils.saveUserInfo(info, activity);
			showSignedInState();
		}

	}

	public void updateCart() {
		updateCartSummary();
	}

	/**
	 * Hides the message section first; showFirstMessage shows it again when messages arrive. With
	 * a token and a network connection, the profile request is queued with this helper as both
	 * success and error listener. With a token but no connection, the activity holds the request
	 * for later. Without a token, only the cart summary is refreshed, which shows the signed-out
	 * view.
	 */
	public void fetchUserInfo() {

		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(activity.getBaseContext());

		String longTermtoken = mPrefs.getString("sso_token=", null);
		LinearLayout messageLY = (LinearLayout) activity.findViewById(R.id.lyt_messages);
		messageLY.setVisibility(View.GONE);
		activity.findViewById(R.id.separator_message).setVisibility(View.GONE);
		if (longTermtoken != null && longTermtoken.length() > 0) {
			if(AppUtils.isNetworkAvailable((Context)activity)){
				CartPrefs.getCartId(activity);
				String url = ServerConfig.getInstance().getUserAccountUrl();
				url = appendAuthParams(url);
				AppUtils.log("TAG",
						"&&&&&&&&&&&&&&&&&&&&&---------->>>>>>>USER INFO CALL <<<<<<<<<---------- url :: "
								+ url);
				// The response is parsed into the CJRProfile passed here and comes back through
				// onResponse or onErrorResponse.
				PincodeCheckRequest req = new PincodeCheckRequest(url,
						this, this, new CJRProfile());				
				RequestQueues.getDefaultQueue(activity.getApplicationContext()).add(req);
			}else{
				// Without a connection the request is handed to the activity
				PincodeCheckRequest req = new PincodeCheckRequest(
						appendAuthParams(ServerConfig.getInstance().getUserAccountUrl()), this,
						this, new CJRProfile());
				// This request uses the user-info URL with the params that
				// appendAuthParams adds.
				activity.retryRequestWhenOnline(req);
			}

		} else {
			// No token is stored, so updateCartSummary ends in showSignedOutState.
			updateCartSummary();
		}

	}

	/**
	 * INVISIBLE and GONE both count as hidden.
	 */
	public boolean isMenuVisible() {
		return menuRoot.getVisibility() == View.VISIBLE;
	}

	/**
	 * The listener is attached right after startAnimation. The start and end callbacks fire on
	 * later frames, so they still reach onAnimationStart and onAnimationEnd here.
	 */
	public void hideMenu() {
		if (menuRoot.getVisibility() == View.VISIBLE && !menuAnimating) {

            Animation traslateBottomHide = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
            menuLayout.startAnimation(traslateBottomHide);
            traslateBottomHide.setAnimationListener(this);

		}
	}

	/**
	 * The first branch matches the slide-out started by hideMenu. It hides the root, re-enables
	 * the activity's menu button and content, and clears the animating flag so the next hideMenu
	 * can run.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (menuRoot != null && menuLayout.getAnimation() == animation) {
			menuRoot.setVisibility(View.GONE);
			activity.setMenuButtonEnabled(true);
			activity.setContentEnabled(true);
			menuAnimating = false;
		} else if (menuRoot != null && animation == hideAnimation) {
			refreshListener.onRefreshRequested();
			this.menuRoot.setVisibility(View.GONE);
			activity.setMenuButtonEnabled(true);
			activity.setContentEnabled(true);
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * Marks only the menu's own slide-out as animating. Other animations passing through this
	 * listener leave the flag unchanged.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		if (menuRoot != null && menuLayout.getAnimation() == animation) {
			menuAnimating = true;
		}

	}

	/**
	 * Only a message equal to "401" or "410" (case-insensitive) starts a local sign-out. A null
	 * message or any other error is ignored.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {

		if (error.getMessage() != null) {

			// Session expired or invalid: sign out locally and reload
			if (error.getMessage().equalsIgnoreCase("401")
					|| error.getMessage().equalsIgnoreCase("410")) {
				// The server sign-out must run first: it reads the cart id, which resetPreferences
				// clears. fetchUserInfo then finds no token and redraws the signed-out state.
				callSignOutApi();
				this.clearLoginPrefs();
				onSignOutCleanup();
				resetPreferences();
				fetchUserInfo();

				return;
			}

		}
	}

	/**
	 * The response is cast to IJRDataModel, so a response of any other type throws a
	 * ClassCastException here.
	 */
	@Override
	public void onResponse(Object response) {
		onProfileLoaded((IJRDataModel) response);
	}

	/**
	 * Any model that is not a CJRProfile is ignored. The sign-in row is shown even when the
	 * profile has no user info. Saving the info and refreshing the cart summary happen only when
	 * user info is present.
	 */
	public void onProfileLoaded(IJRDataModel response) {

		if (!(response instanceof CJRProfile)) {
			return;
		}
		CJRProfile profileResponse = (CJRProfile) response;
		this.userInfo = profileResponse.getUserInfo();
		
		activity.findViewById(R.id.lyt_sign_in_out).setVisibility(View.VISIBLE);
		
		if (this.userInfo != null) {
			AppUtils.saveUserInfo(this.userInfo, activity);

			updateCartSummary();
			
			if(activity instanceof AJRWalletPage){
				activity.onProfileReceived(profileResponse);
			}
		}
	}

	/**
	 * The displayed name falls back in order: first name (plus last name if non-null), then last
	 * name, then email, then mobile, then "Hello!". For example, first "Jo" with last "" gives "Jo
	 * " with a trailing space, and a blank first name with last name "Li" gives "Li".
	 */
	private void showSignedInState() {
		activity.findViewById(R.id.lyt_show_messages).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.separator_bottom).setVisibility(View.VISIBLE);
		
		TextView tv = (TextView) activity.findViewById(R.id.text_login);
		tv.setVisibility(View.GONE);

		activity.findViewById(R.id.lyt_sign_in_out).setVisibility(View.VISIBLE);
        String firstName =  AppUtils.getFirstName((Context)activity);
        String lastName =  AppUtils.getLastName(activity);
        String username =  AppUtils.getEmail(activity);
        String mobileNo =   AppUtils.getMobile(activity);

		if(firstName != null && firstName.trim().length() > 0 ){
			if(lastName != null)
				firstName = firstName  + " " + lastName;
			
			 tv = (TextView) activity.findViewById(R.id.text_name);
			tv.setText(firstName);
			
		}else {
		    if (lastName!= null && lastName.trim().length() > 0) {

		        tv = (TextView) activity.findViewById(R.id.text_name);
		        tv.setText(lastName);
		    } else if (username != null && username.trim().length() > 0) {

		        tv = (TextView) activity.findViewById(R.id.text_name);
		        tv.setText(username);
		    } else  if (mobileNo != null && mobileNo.trim().length() > 0) {
		        tv = (TextView) activity.findViewById(R.id.text_name);
		        tv.setText(mobileNo);
		    }else {
                tv = (TextView) activity.findViewById(R.id.text_name);
                tv.setText("Hello!");
            }
		}
		
	}

	/**
	 * This is the common refresh point: it sets the checkout button state, the cart text, the
	 * action bar and the signed-in or signed-out view in one pass. Zero items disables checkout.
	 * Exactly one item uses the single-item pattern. Any other count, including a negative one,
	 * uses the plural pattern. Both patterns receive the formatted count as argument 0 and the
	 * formatted total as argument 1.
	 */
	private void updateCartSummary() {
		int count = CartPrefs.getCartItemCount(activity);
		String totalAmount =  CartPrefs.getCartTotal(activity);
		Button btnCheckout = (Button) activity.findViewById(R.id.btn_checkout);
		btnCheckout.setEnabled(true);

		String summaryText = "0 items in Cart";
		if (count == 0) {
			btnCheckout.setEnabled(false);
			summaryText = "0 items in Cart";
		} else {
			if(count == 1){
				MessageFormat messageFormat = new MessageFormat(activity.getString(R.string.cart_info_single_item));
				Object[] arguments = { AppUtils.formatPrice(String.valueOf(count)),
						AppUtils.formatPrice(totalAmount)};
				summaryText = messageFormat.format(arguments);
				
			}else{
				MessageFormat messageFormat = new MessageFormat(activity.getString(R.string.cart_info));
				Object[] arguments = { AppUtils.formatPrice(String.valueOf(count)),
						AppUtils.formatPrice(totalAmount)};
				summaryText = messageFormat.format(arguments);
			}
		}
		activity.refreshActionBar();
		// Uses the same token test as isSignedIn to choose the signed-in or signed-out view.
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext());

		String longTermtoken = mPrefs.getString("sso_token=", null);
		if (longTermtoken != null && longTermtoken.length() > 0) {
			showSignedInState();
		}else{
			showSignedOutState();
		}
		
		// The cart section and its separator become visible whatever the count.
		LinearLayout cartLayout = (LinearLayout) activity.findViewById(R.id.lyt_cart);
		cartLayout.setVisibility(View.VISIBLE);
		activity.findViewById(R.id.separator_cart).setVisibility(View.VISIBLE);
		TextView text = (TextView) activity.findViewById(R.id.text_cart_info);
		text.setText(summaryText);

	}

	/**
	 * Hides the sign-in/out row and the messages section, shows the login prompt, and resets the
	 * name to "Hello!".
	 */
	private void showSignedOutState() {

		activity.findViewById(R.id.lyt_sign_in_out).setVisibility(View.GONE);
		activity.findViewById(R.id.separator_bottom).setVisibility(View.GONE);

		TextView tv = (TextView) activity.findViewById(R.id.text_login);
		tv.setVisibility(View.VISIBLE);
		tv = (TextView)activity.findViewById(R.id.text_name);				
		tv.setText("Hello!");	

		LinearLayout messageLY = (LinearLayout) activity.findViewById(R.id.lyt_messages);		
		messageLY.setVisibility(View.GONE);			

	}

	/**
	 * A null or empty "sso_token=" value counts as signed out.
	 */
	private boolean isSignedIn() {
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(activity.getBaseContext());

		String longTermtoken = mPrefs.getString("sso_token=", null);
		if (longTermtoken != null && longTermtoken.length() > 0) {

			return true;
		}
		return false;

	}

	/**
	 * Rows and their inner buttons share a case, so tapping either one does the same thing. Most
	 * cases end in launchWithAction, which slides the menu out before acting.
	 */
	@Override
	public void onClick(View v) {
		String parentActivity = activity.getIntent().getStringExtra(
				"parent_activity");

		Intent myIntent;
		switch (v.getId()) {
		// A tap on the root outside the panel hides the menu. The root is made non-clickable
		// before hideMenu starts.
		case R.id.lyt_menu_root: {
			RelativeLayout root = (RelativeLayout) activity
					.findViewById(R.id.lyt_menu_root);
			root.setClickable(false);
			hideMenu();
		}
			break;
		// Starts sign-in with step two only while the login prompt is visible, that is, in the
		// signed-out state.
		case R.id.lyt_user_info:
			TextView tv = (TextView) activity.findViewById(R.id.text_login);
			if (tv.getVisibility() == View.VISIBLE) {
				launchWithAction(null, 4);
			}
			break;
		case R.id.img_user:
			myIntent =new Intent(activity, UserImageActivity.class);
			launchWithAction(myIntent, 0);
			break;
		case R.id.lyt_setting:
		case R.id.lyt_settings:
		case R.id.btn_settings:
			ApsalarTracker.trackEvent("EventClickSettings", 1);

			ApsalarTracker.trackEvent("Settings", 2);
			// On the profile screen already, the menu only closes.
			if (activity instanceof AJRProfileActivity) {
				hideMenu();
				break;
			}
			boolean isSignedIn = isSignedIn();
			if (isSignedIn) {
				myIntent = new Intent(activity, AJRProfileActivity.class);

				launchWithAction(myIntent, 0);
			} else {
				launchWithAction(null, 1);
			}

			break;
		// Falls through to btn_checkout only when checkout is enabled; updateCartSummary disables
		// it for an empty cart.
		case R.id.lyt_cart:
			if (!((Button) activity.findViewById(R.id.btn_checkout)).isEnabled()) {
				break;
			}
		case R.id.btn_checkout:
			ApsalarTracker.trackEvent("EventClickCheckout", 1);

			ApsalarTracker.trackEvent("Checkout", 2);
			if (activity instanceof AJRShoppingCart) {
				hideMenu();
			} else {
				myIntent = new Intent(activity, AJRShoppingCart.class);
				launchWithAction(myIntent, 0);
			}
			break;
		case R.id.lyt_messages:
			launchWithAction(null,5);
			break;		
		// Opens the message list panel on top of the menu without sliding the menu out.
		case R.id.lyt_show_messages:
			RelativeLayout messageListLayout = (RelativeLayout)activity.findViewById(R.id.lyt_message_list);
			messageListLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.lyt_msg_container:
			launchWithAction(null,5);
			break;
		case R.id.lyt_notifications:
		case R.id.btn_notifications:
			myIntent = new Intent(activity, AJRMessageInbox.class);
			launchWithAction(myIntent, 0);
			break;
		case R.id.lyt_cash_wallet:
		case R.id.btn_cash_wallet:
			// Here return has the same effect as break, since nothing follows the switch.
			if(activity instanceof AJRCashWalletActivity){
				hideMenu();
				return;
			}

			ApsalarTracker.trackEvent("AcmeCashPage", 2);
			isSignedIn = isSignedIn();
			if (isSignedIn) {
				launchWithAction(null, 6);
			} else {
				// Signed out: action 7 starts sign-in with step two and names the cash wallet
				// screen as the target.
				launchWithAction(null, 7);
			}
			break;
		case R.id.lyt_ledger:
		case R.id.btn_ledger:
			if(activity instanceof AJRLedger){
				hideMenu();
				return;
			}
			isSignedIn = isSignedIn();
			if (isSignedIn) {
				Intent intent = new Intent(activity, AJRLedger.class);
				launchWithAction(intent, 0);
			} else {
				launchWithAction(null, 8);
			}
			break;
		case R.id.lyt_your_order:
		case R.id.btn_your_order:
			ApsalarTracker.trackEvent("EventClickViewYourOrders", 1);

			ApsalarTracker.trackEventWithArgs("YourOrders", 2, "CustomerId",
                    AppUtils.getCustomerId(activity));

			// On the orders screen already, its content is reloaded through Reloadable instead of
			// being relaunched.
			if (activity instanceof AJROrders) {
				ordersScreen = (AJROrders) activity;
				if (ordersScreen != null) {
					ordersScreen.onNetworkRetry();
				}
				hideMenu();
				break;
			}

			isSignedIn = isSignedIn();
			if (isSignedIn) {
				myIntent = new Intent(activity, AJROrders.class);
				// CLEAR_TOP together with NEW_TASK reuses an existing orders screen in the task
				// and clears the activities above it.
				myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchWithAction(myIntent, 0);
			} else {
				launchWithAction(null, 2);
			}
			break;
		case R.id.lyt_help_center:
		case R.id.btn_help_center:
			ApsalarTracker.trackEvent("EventClickHelp", 1);
			ApsalarTracker.trackEvent("Help", 2);
			if (activity instanceof AJRHelpActivity) {
				hideMenu();
				break;
			}

			myIntent = new Intent(activity, AJRHelpActivity.class);

			launchWithAction(myIntent, 0);
			
			break;
		case R.id.lyt_sign_in_out:
		// Both the row and the button reach signOut2 through action 3 after the menu slides out.
		case R.id.btn_sign_in_out:
			this.prepareSignIn();
			launchWithAction(null, 3);
			break;
		case R.id.lyt_hide_messages:
			RelativeLayout messageListLayoutLy = (RelativeLayout)activity.findViewById(R.id.lyt_message_list);
			messageListLayoutLy.setVisibility(View.GONE);
			break;
		case R.id.lyt_msg:
			launchWithAction(null,5);
			break;

		default:
			break;
		}

	}

	public void prepareSignIn() {

	}

	/**
	 * Slides the menu out, then runs the given action:
	 * 0 starts the intent, 1/2/7/8 start sign-in, 3 signs out,
	 * 4 starts sign-in with step two, 5 opens bargains, 6 opens the cash wallet.
	 */
	private void launchWithAction(final Intent intent, final int action) {

		Animation traslateBottomHide = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
        menuLayout.startAnimation(traslateBottomHide);
        traslateBottomHide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Unlike hideMenu, launchWithAction neither checks nor sets menuAnimating. Once
				// the slide-out ends, the root is hidden and the activity re-enabled before the
				// chosen action runs.
				menuRoot.setVisibility(View.GONE);
				activity.setMenuButtonEnabled(true);
				activity.setContentEnabled(true);
				switch (action) {
				// Action 0 needs a non-null intent; a null intent throws a NullPointerException at
				// putExtra.
				case 0:
					intent.putExtra("current_server", server);
					intent.putExtra("current_catalog", catalog);
					activity.startActivity(intent);
					break;
				case 1:
					Log.d("alex", "onAnimationEnd startSignInProcess");
					startAuthActivity(AJRProfileActivity.class.getName(), false);
					break;
				case 2:
					startAuthActivity(AJROrders.class.getName(), false);
					break;
				case 3:
					Log.d("alex", "onAnimationEnd signOut");
					signOut2();
					break;
				case 4:
					Log.d("alex", "onAnimationEnd loadAuthActivityWithStep2");
					startAuthWithStepTwo();
					break;

				case 5:

					launchBargain();
					
					// After starting the bargain screen, the message list panel is closed so it is
					// not left open when the user comes back.
					RelativeLayout messageListLayout = (RelativeLayout)activity.findViewById(R.id.lyt_message_list);
					messageListLayout.setVisibility(View.GONE);

					break;

				case 6:
					Intent cashwIntent = new Intent(activity,AJRCashWalletActivity.class);
					cashwIntent.putExtra("current_server", server);
					cashwIntent.putExtra("current_catalog", catalog);
					
					activity.startActivity(cashwIntent);
					break;
				case 7:
					startAuthActivity(AJRCashWalletActivity.class.getName(), true);
					break;
				case 8:
					startAuthActivity(AJRLedger.class.getName(), false);
					break;

				default:
					break;
				}

			}
		});

	}

	/**
	 * After this, updateCartSummary sees zero items, disables checkout and shows "0 items in
	 * Cart".
	 */
	private void resetPreferences() {
		CartPrefs.saveCartPrice(activity, "0");
		CartPrefs.saveCartItemCount(activity, 0);
		CartPrefs.saveCartId(activity, null);
	}

	private void onSignOutCleanup() {

	}

	/**
	 * Runs only with a network connection and a non-null sign-out URL. It sends a DELETE for the
	 * stored cart id with an Authorization header. No response listeners are given, so the result
	 * is not handled. Any exception is caught and printed, so local sign-out goes on regardless.
	 */
	private void callSignOutApi() {
		try {
			if(AppUtils.isNetworkAvailable((Context)activity)){
				String signOutUrl = ServerConfig.getInstance().getSignOutUrl();
				Map<String, String> header = new HashMap<String, String>();

				header.put("Authorization",
						AppUtils.getAuthToken(activity));
				if (signOutUrl != null) {
					signOutUrl = signOutUrl + "/"
							+ CartPrefs.getCartId(activity);
					AppUtils.log("CJRSlideMenuHelper",
							"Calling sign out api : " + signOutUrl);
					CartAddRequest removeCartRequest = new CartAddRequest(signOutUrl,
							null, null, null, null, header, null, Request.Method.DELETE);

				RequestQueues
						.getDefaultQueue(activity.getApplicationContext())
						.add(removeCartRequest);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	
	/**
	 * Clears the stored login before starting authentication, so the auth screen starts from a
	 * signed-out state. The target class name goes under "resultant activity". The result returns
	 * to the host activity's onActivityResult with request code 111.
	 */
	void startAuthActivity(String className, boolean stepTwoNeeded) {

		clearLoginPrefs();
		onSignOutCleanup();
		Intent myIntent = new Intent(activity, AJRAuthActivity.class);
		if (className != null)
			myIntent.putExtra("resultant activity", className);

		myIntent.putExtra("current_server", server);
		myIntent.putExtra("current_catalog", catalog);

		if (stepTwoNeeded) {
			myIntent.putExtra("sign_in_sign_up_with_step_2", true);
		}
		activity.startActivityForResult(myIntent, 111);
	}

	/**
	 * Does the same as startAuthActivity(null, true), except that onSignOutCleanup is not called.
	 */
	private void startAuthWithStepTwo() {

		clearLoginPrefs();
		Intent myIntent = new Intent(activity, AJRAuthActivity.class);

		myIntent.putExtra("sign_in_sign_up_with_step_2", true);

		myIntent.putExtra("current_server", server);
		myIntent.putExtra("current_catalog", catalog);

		activity.startActivityForResult(myIntent, 111);
	}

	/**
	 * SharedPreferences treats a null putString value as removing the key. commit writes
	 * synchronously, so an isSignedIn call made right after sees no token. The frequent-order
	 * cache file is deleted as well.
	 */
	private void clearLoginPrefs() {
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor mPrefsEditor = mPrefs.edit();
		mPrefsEditor.putString("sso_token=", null);
		mPrefsEditor.putString("first name", null);
		mPrefsEditor.putString("last name", null);
		mPrefsEditor.putString("email", null);
		mPrefsEditor.putString("mobile", null);

		mPrefsEditor.commit();
		FileCache.deleteFile(activity, "frequent_order_list");

	}

	/**
	 * Notified from onAnimationEnd when an animation equal to hideAnimation ends.
	 */
	interface Refreshable {
		void onRefreshRequested();
	}

	/**
	 * Implemented by a screen that can reload its content
	 */
	public interface Reloadable {
		/**
		 * Method invoked to reload the view
		 */
		void onNetworkRetry();
	}

	/**
	 * Same as updateCart; both end in updateCartSummary.
	 */
	public void refresh() {
		this.updateCart();
	}

	/**
	 * Passes lastIndex >= 0 to the adapter as a flag and recounts unread messages over the whole
	 * new list. The preview is filled from the first message only until firstMessageShown is set.
	 */
	@Override
	public void onMessagesLoaded(ArrayList<CJRPTMessage> msgs,int lastIndex) {
		AppUtils.log("MessageHelper", "Received messages in CJRSlideMenuHelper, size :" + msgs.size());
		AppUtils.log("MessageHelper", "Last index :" + lastIndex);
		messages = msgs;
        messageAdapter.addMessages(messages,lastIndex >= 0);
        lastMessageIndex = lastIndex;
        updateUnreadCount(messages);

		if(msgs.size() > 0 && !firstMessageShown){
			showFirstMessage(msgs.get(0));
			firstMessageShown = true;
		}
   }


    /**
     * Example: statuses [0, 1, 0] give 2. The count is stored and the action bar is refreshed so
     * it can show the new value.
     */
    private void updateUnreadCount(ArrayList<CJRPTMessage> messages) {
        int unreadCount = 0;
        for (CJRPTMessage msg: messages) {
            int status = msg.getMessageStatus();
            // status 0 marks an unread message
            if(status == 0){
                unreadCount++;
            }
        }
        AppUtils.setUnreadMessageCount(activity,unreadCount);
        activity.refreshActionBar();

    }

    /**
     * A null message is ignored. A new message always replaces the preview, whatever
     * firstMessageShown holds, and is put at the top of the list. The unread count is not
     * recounted here.
     */
    @Override
    public void onNewMessage(CJRPTMessage message) {
        if(message != null) {
            AppUtils.log("MessageHelper", "Message Received : " + message.getMessage() + " ,State : " + message.getMessageStatus());
            showFirstMessage(message);
            messageAdapter.prependMessage(message);
        }
	}

	/**
	 * Only logs, and it posts that log to the UI thread.
	 */
	@Override
	public void onAuthenticated() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.log("MessageHelper","onAuthenticationcomplete");
            }
        });
	}

	/**
	 * Shows the message section and its separator again after fetchUserInfo hid them. The unread
	 * dot uses INVISIBLE rather than GONE, so the layout keeps its space for read messages.
	 */
	private void showFirstMessage(CJRPTMessage message) {
		LinearLayout messageLY = (LinearLayout) activity.findViewById(R.id.lyt_messages);
		messageLY.setVisibility(View.VISIBLE);
		activity.findViewById(R.id.separator_message).setVisibility(View.VISIBLE);
		if(message.getMessageStatus() == 0 ){
			((ImageView)activity.findViewById(R.id.img_msg_notification)).setVisibility(View.VISIBLE);
		}else
			((ImageView)activity.findViewById(R.id.img_msg_notification)).setVisibility(View.INVISIBLE);

		LinearLayout firstMsgContainer = (LinearLayout)activity.findViewById(R.id.lyt_first_msg_container);
        firstMsgContainer.setVisibility(View.VISIBLE);
		((TextView)activity.findViewById(R.id.text_first_msg_from)).setText(message.getMerchantName());
		TextView msgText = (TextView)activity.findViewById(R.id.msg_text);
        msgText.setText(message.getMessage());
        AppUtils.applyFont(activity, msgText,0);

        LinearLayout extraMsgContainer = (LinearLayout)activity.findViewById(R.id.lyt_extra_msg_container);

	}

    /**
     * If the message list is open, only the list closes. Otherwise the whole menu slides out.
     */
    public void toggleMessageList() {

        RelativeLayout messageListLayout = (RelativeLayout)activity.findViewById(R.id.lyt_message_list);
        if(messageListLayout.getVisibility() == View.VISIBLE){
            messageListLayout.setVisibility(View.GONE);
        }else{
            hideMenu();
        }


    }

	/**
	 * Once the user reaches the end of the list, later loads stop replacing the preview.
	 */
	@Override
	public void onScrollEnd() {
		firstMessageShown = true;
	}

	/**
	 * The steps run in order: tracking, listener notification, clearing screen-specific
	 * suggestions, cache and session data, then a relaunch of the main screen with CLEAR_TOP and
	 * NEW_TASK. The home item's URL comes from the "home_url" preference, which defaults to "".
	 */
	void signOut2() {
		AppUtils.log("PVN", "signOut()");

		ApsalarTracker.trackEvent("EventClickSignOut", 1);

		ApsalarTracker.trackEvent("SignOut", 2);
		CJRHomePageItem item = new CJRHomePageItem();
		String currentServer = PreferenceManager.getDefaultSharedPreferences(activity).getString("home_url", "");
		
		item.setUrl(currentServer);

        if (signOutListener != null){
            signOutListener.onSignOut();
        }
        if (activity instanceof AJRElectricity) {
        	((AJRElectricity) activity).clearAutoSuggestions();
		}
        if (activity instanceof WalletPaymentActivity) {
        	((WalletPaymentActivity) activity).clearAutoSuggestions();
		}
		FileCache.deleteFile(activity,
				"frequent_order_list");
		activity.sessionData = null;
		Intent intent = new Intent(activity, AJRMainActivty.class);
		intent.putExtra("extra_home_data", item);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("current_server", server);
		intent.putExtra("current_catalog", catalog);

		activity.startActivity(intent);

		// The server call comes before the local clearing because it reads the auth token through
		// AppUtils and the cart id from CartPrefs, and resetPreferences clears that id.
		// fetchUserInfo then redraws the menu in the signed-out state.
		callSignOutApi();
		clearLoginPrefs();
		onSignOutCleanup();
		resetPreferences();
		fetchUserInfo();
	}
	
	/**
	 * Shows the badge with the count as decimal text.
	 */
	private void showNotificationCount(int notificationCount) {
		menuRoot.findViewById(R.id.notification_count).setVisibility(
				View.VISIBLE);

		TextView notificaitonCount = (TextView) menuRoot
				.findViewById(R.id.notification_count);
		notificaitonCount.setVisibility(View.VISIBLE);
		notificaitonCount.setText(String.valueOf(notificationCount));
	}

	/**
	 * Takes a View visibility constant such as View.GONE, not a boolean.
	 */
	private void setNotificationCountVisibility(int isVisible) {
		TextView notificaitonCount = (TextView) menuRoot
				.findViewById(R.id.notification_count);
		notificaitonCount.setVisibility(isVisible);
	}

	/**
	 * true shows the notifications row and its separator; false removes both from the layout with
	 * GONE.
	 */
	private void setNotificationsVisible(boolean isVisible) {
		if(isVisible){
			menuRoot.findViewById(R.id.notifications_separator).setVisibility(View.VISIBLE);
			menuRoot.findViewById(R.id.lyt_notifications).setVisibility(View.VISIBLE);
		}
		else{
			menuRoot.findViewById(R.id.notifications_separator).setVisibility(View.GONE);
			menuRoot.findViewById(R.id.lyt_notifications).setVisibility(View.GONE);
		}
	}


}
