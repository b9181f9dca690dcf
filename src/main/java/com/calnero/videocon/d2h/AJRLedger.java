/*
 * Shows the user's wallet cash transactions as a paged list with the current balance above it, and
 * lets the user add cash through a cart request. After the server config loads, setup requests the
 * balance and a wallet token. Each ledger page, and each request handed in through openUrl, is
 * sent only from handleTokenList once that token arrives. The flags loadPending, hasPendingRequest
 * and loadingMore, and the startLimit/lastLimit window, are set before a token fetch and read when
 * the token comes back. Every request passes this activity as both listeners, so every result
 * reaches onDataModelResponse, which dispatches on the model type, or onErrorResponse.
 */
package com.calnero.videocon.d2h;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.adapter.LedgerAdapter;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.calnero.videocon.d2h.widget.CustomEditText;
import com.calnero.videocon.d2h.widget.RoboTextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calnero.paytm.common.entity.CJRLedger;
import net.calnero.paytm.common.entity.CJRLedgerResponse;
import net.calnero.paytm.common.entity.CJRPGTokenList;
import net.calnero.paytm.common.entity.CJRRechargeCart;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;
import net.calnero.paytm.common.entity.wallet.CJRCashWallet;
import net.calnero.paytm.common.http.CartAddRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AJRLedger extends BaseActivity implements LedgerAdapter.LedgerListener {

	/**
	 * The lyt_page_updating layout; it is hidden at the start of every successful response,
	 * whatever its type.
	 */
	private RelativeLayout pageProgress;
	private ListView ledgerList;
	private LedgerAdapter adapter;
	/**
	 * Stays true until a ledger with a non-null transaction list has been shown; while it is true,
	 * scrolling never requests another page.
	 */
	private boolean firstPage = true;
	private Resources resources;

	private ScrollListener scrollListener;
	/**
	 * Set only by the scroll listener. It chooses append over replace and list progress over page
	 * progress, and it is cleared on the next ledger response or error.
	 */
	private boolean loadingMore;

	/**
	 * Row window sent in the ledger request body: 0..20 at first, and each further page moves both
	 * ends by 20 (0..20, then 20..40).
	 */
	private int startLimit;
	private int lastLimit;

	/**
	 * Set only by reload and consumed by the next CJRLedgerResponse, which then refetches the
	 * balance.
	 */
	private boolean refreshPending;
	/**
	 * Tells handleTokenList to fetch a ledger page when the token arrives. It is cleared once
	 * used, so a token fetched for a pending request does not also reload the list.
	 */
	private boolean loadPending;
	/**
	 * Together with pendingUrl and pendingJson, holds a request from openUrl until a wallet token
	 * is available.
	 */
	private boolean hasPendingRequest;
	private String pendingUrl;
	private JSONObject pendingJson;
	private CJRHomePageItem homeItem;
	/**
	 * Text from the add-cash dialog, stored before submitCart reads it.
	 */
	private String enteredAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		contentFrame.addView(getLayoutInflater().inflate(R.layout.activity_cash_ledger,
				null));
		// setup is reached through onConfigLoaded, so no data is requested from here.
		loadServerConfig();
	}

	private void setup() {
		setDrawerEnabled(false);
		setBackButtonEnabled(true);
		resources = getResources();
		setTitle("Paytm Cash Transactions");
		loadWalletBalance();
		// Must be set before fetchSsoToken so that the token response triggers the first page
		// load, rows 0 to 20.
		loadPending = true;
		startLimit = 0;
		lastLimit = 20;
		pageProgress = (RelativeLayout) findViewById(R.id.lyt_page_updating);
		fetchSsoToken();
		// homeItem is only read from the intent here.
		if (getIntent().hasExtra("extra_home_data")) {
			homeItem = (CJRHomePageItem) getIntent().getExtras().getSerializable(
					"extra_home_data");
		}
	}

	private void showLedger(CJRLedger ledger) {
		ledgerList = (ListView) findViewById(R.id.ledger_list);
		RoboTextView textView = (RoboTextView) findViewById(R.id.footer_text);
		String footerText = ServerConfig.getInstance().getWalletDisclaimerText();
		// The disclaimer appears only when the config enables it and the text is not blank; it is
		// shown as HTML with a bold label in front.
		if ((ServerConfig.getInstance().shouldShowWalletDisclaimer()) && footerText != null
				&& footerText.trim().length() > 0) {
			footerText = "<b>Note: </b>" + footerText;
			textView.setVisibility(View.VISIBLE);
			textView.setText(Html.fromHtml(footerText));
		} else
			textView.setVisibility(View.GONE);
		if (ledger.getTransactionList() != null) {
			// Each call builds a new adapter, so a full load replaces the list; extra pages go
			// through appendToList2 instead.
			adapter = null;
			adapter = new LedgerAdapter(this, ledger.getTransactionList());
			ledgerList.setAdapter(adapter);
			// The listener is attached only once and keeps its previousTotal across later full
			// loads.
			if (scrollListener == null) {
				scrollListener = new ScrollListener();
				ledgerList.setOnScrollListener(scrollListener);
			}

			// loadLedgerList2 makes the empty-state layout visible on each full load; only a
			// non-empty list hides it again.
			if (ledger.getTransactionList().size() > 0)
				((RelativeLayout) findViewById(R.id.lyt_no_transactions))
						.setVisibility(View.GONE);
			// Scroll paging is enabled only once a list has arrived.
			firstPage = false;
		}
	}

	private void loadWalletBalance() {
		try {
			// The balance request carries the stored SSO token from CartPrefs, not the wallet
			// token, and returns a CJRCashWallet. Any exception is only printed, and the balance
			// then stays hidden.
			String walletUrl = ServerConfig.getInstance().getCheckBalanceUrl();
			Map<String, String> header = new HashMap<String, String>();
			header.put("ssotoken", CartPrefs.getSsoToken(this));
			AppUtils.log("PVN", "SSO Token :: [hidden]");
			if (AppUtils.isNetworkAvailable(this)) {
				RequestQueues
						.getDefaultQueue(getApplicationContext())
						.add(new CartAddRequest(walletUrl, this, this,
								new CJRCashWallet(), null, header, null, Request.Method.POST));
			} else {
				retryRequestWhenOnline(new CartAddRequest(walletUrl, this, this, new CJRCashWallet(),
						null, header, null, Request.Method.POST));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every ledger request waits on this. A stored token leads to a CJRPGTokenList response in
	 * onDataModelResponse, and an empty one hides progress and shows login.
	 */
	private void fetchSsoToken() {
		// The empty default means a missing preference takes the login path.
		String ssoToken = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("sso_token=", "");
		if (!TextUtils.isEmpty(ssoToken)) {
			CartPrefs.requestWalletToken(ssoToken, this, this, this);
		} else {
			dismissProgressDialog();
			handleSessionExpired();
		}
	}

	private void loadLedgerList2(String walletSsoToken) {
		// A full load shows the empty-state and page progress; a next-page load shows only the
		// small list progress.
		if (!loadingMore) {
			((RelativeLayout) findViewById(R.id.lyt_no_transactions))
					.setVisibility(View.VISIBLE);
			setPageProgressVisibility(View.VISIBLE);
		} else
			setListProgressVisible(true);

		// With the default window the body is
		// {"request":{"userGuid":"","startLimit":0,"lastLimit":20}}.
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("userGuid", "");
			jsonRequest.put("startLimit", startLimit);
			jsonRequest.put("lastLimit", lastLimit);
			jsonObject.put("request", jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = ServerConfig.getInstance().getLedgerUrl();
		// If the config has no ledger URL, nothing is sent and the progress shown above stays
		// visible.
		if (url != null) {
			url = AppUtils.addDefaultParams(this, url);
			AppUtils.log("PVN", "----->URL :: " + url);
			AppUtils.log("PVN", "----->JSON :: " + jsonObject.toString());
			AppUtils.log("PVN", "----->WalletSso :: [hidden]");
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			// This is the wallet token from handleTokenList, not the stored SSO token.
			headers.put("ssotoken", walletSsoToken);
			if (AppUtils.isNetworkAvailable(this)) {
				AppUtils.log("PVN", "loadLedgerList() json :: "
						+ jsonObject.toString());
				RequestQueues.getDefaultQueue(getApplicationContext()).add(
						new CartAddRequest(url, this, this, new CJRLedger(),
								null, headers, jsonObject.toString(), Request.Method.POST));
			} else
				retryRequestWhenOnline(new CartAddRequest(url, this, this, new CJRLedger(), null,
						headers, jsonObject.toString(), Request.Method.POST));
		}
	}

	@Override
	public void onDataModelResponse(IJRDataModel dataModel) {
		pageProgress.setVisibility(View.GONE);
		if (dataModel instanceof CJRLedger) {
			AppUtils.log("PVN", "onResponse() :: CJRLedger");
			setPageProgressVisibility(View.GONE);
			setListProgressVisible(false);
			CJRLedger ledger = (CJRLedger) dataModel;
			// A full load replaces the list. A next-page response clears loadingMore and is
			// appended to the existing adapter.
			if (ledger != null && !loadingMore) {
				showLedger(ledger);
			} else {
				loadingMore = false;
				appendToList2((CJRLedger) dataModel);
			}
		} else if (dataModel instanceof CJRCashWallet) {
			CJRCashWallet cashWallet = (CJRCashWallet) dataModel;
			if (cashWallet.getResponse() != null) {
				double amount = cashWallet.getResponse().getAmount();
				TextView amtText = (TextView) findViewById(R.id.cash_balance);
				amtText.setVisibility(View.VISIBLE);
				// At most two decimals and no trailing zeros, for example 12345.5 gives "12,345.5"
				// and 1000 gives "1,000".
				NumberFormat formatter = new DecimalFormat("###,###,###.##");
				String amt = formatter.format(amount);
				amtText.setText("Your Paytm Cash Balance is " + "Rs. " + amt);
				// This HTML version, with the amount in bold, is the text left on screen.
				amtText.setText(Html
						.fromHtml("Your Paytm Cash Balance is <b>Rs. " + amt
								+ "</b>"));
			}
		} else if (dataModel instanceof CJRLedgerResponse) {
			CJRLedgerResponse ledgerResponse = (CJRLedgerResponse) dataModel;
			// Only a refresh started by reload refetches the balance here.
			if (refreshPending) {
				refreshPending = false;
				loadWalletBalance();
			}
			showResponseMessage(ledgerResponse);
		} else if (dataModel instanceof CJRPGTokenList) {
			CJRPGTokenList tokenList = (CJRPGTokenList) dataModel;
			handleTokenList(tokenList);
		} else if (dataModel instanceof CJRRechargeCart) {
			CJRRechargeCart cart = (CJRRechargeCart) dataModel;
			// The coupons screen opens only when the result is SUCCESS and hasCartError finds no
			// error. It receives the cart, the add-cash flag and the current server and catalog.
			if (cart != null
					&& cart.getCartStatus().getResult()
							.equalsIgnoreCase("SUCCESS") && !AppUtils.hasCartError(cart, this)) {
				Intent intent = new Intent(this, AJRCoupons.class);
				intent.putExtra("recharge cart", cart);
				intent.putExtra("Add_to_paytm_cash", true);
				dismissProgressDialog();
				intent.putExtra("current_server", currentServer);
				intent.putExtra("current_catalog", currentCatalog);
				startActivity(intent);
			} else {
				dismissProgressDialog();
				// A SUCCESS cart that hasCartError rejects only has its progress dismissed here.
				if (cart != null
						&& !cart.getCartStatus().getResult()
								.equalsIgnoreCase("SUCCESS")) {
					String message = getResources().getString(
							R.string.network_error_message);
					// The server's message and title are used only when they are non-blank;
					// otherwise the generic network error strings are shown.
					if (cart.getCartStatus().getMessage() != null
							&& cart.getCartStatus().getMessage().getMessage() != null
							&& cart.getCartStatus().getMessage().getMessage()
									.trim().length() > 0)
						message = cart.getCartStatus().getMessage()
								.getMessage();
					String title = getResources().getString(
							R.string.network_error_heading);
					if (cart.getCartStatus().getMessage() != null
							&& cart.getCartStatus().getMessage().getTitle() != null
							&& cart.getCartStatus().getMessage().getTitle()
									.trim().length() > 0)
						title = cart.getCartStatus().getMessage().getTitle();
					AppUtils.showAlert(this, title, message);
				}
			}
		} else
			super.onDataModelResponse(dataModel);
	}

	private void handleTokenList(CJRPGTokenList tokenList) {
		String walletSSOToken = CartPrefs.getWalletToken(tokenList);
		AppUtils.log("PVN", "walletSSOToken :: [hidden]");
		if (!TextUtils.isEmpty(walletSSOToken)) {
			// Both branches can run on the same token when a page load and a pending request were
			// waiting together.
			if (loadPending) {
				loadPending = false;
				loadLedgerList2(walletSSOToken);
			}
			if (hasPendingRequest) {
				hasPendingRequest = false;
				postLedgerRequest(pendingUrl, pendingJson, walletSSOToken);
			}
		} else {
			// A blank wallet token is treated as an expired session.
			handleSessionExpired();
		}
	}

	public void showResponseMessage(final CJRLedgerResponse ledgerResponse) {

		if (ledgerResponse != null) {
			// The alert has no title; a null response shows nothing.
			AppUtils.showAlert(this, null, ledgerResponse.getDisplayMessage());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 3 with RESULT_OK reloads.
		if (requestCode == 3
				&& resultCode == RESULT_OK) {
			reloadFromStart();
		}
	}

	/**
	 * Unlike reload, this requests the balance at once and leaves refreshPending unset.
	 */
	private void reloadFromStart() {
		((TextView) findViewById(R.id.cash_balance)).setVisibility(View.GONE);
		loadPending = true;
		startLimit = 0;
		lastLimit = 20;
		fetchSsoToken();
		loadWalletBalance();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		super.onErrorResponse(error);
		setPageProgressVisibility(View.GONE);
		setListProgressVisible(false);
		// A failed page moves the window back so the same page can be requested again.
		if (loadingMore) {
			loadingMore = false;
			// If rows 20..40 fail, the window becomes 0..20, so the next scroll trigger asks for
			// 20..40 again.
			lastLimit = startLimit;
			startLimit = startLimit - 20;
			// Clearing the listener's flag lets onScroll trigger again without waiting for the
			// list to grow.
			scrollListener.loading = false;
		}
		ApsalarTracker.reportVolleyError(error);
		if (error != null) {
			if (error.getMessage() != null)
				error.printStackTrace();
			// A message of "410" or "401" is handled as a session timeout. Other messages get an
			// alert only when AppUtils.handleVolleyError has not already dealt with them.
			if (!TextUtils.isEmpty(error.getMessage())
					&& (error.getMessage().equalsIgnoreCase("410") || error
							.getMessage().equalsIgnoreCase("401"))) {
				// Auth errors go to AppUtils.handleAuthError with the main activity as the target.
				AppUtils.handleAuthError(this, error, AJRMainActivty.class.getName(), null,
						false);
			} else if (error.getMessage() != null && !AppUtils.handleVolleyError(this, error)) {
				if (error.getMessage() != null
						&& error.getMessage().equalsIgnoreCase("parsing_error")) {
					// A "parsing_error" message gets the parsing alert for the failed URL;
					// anything else gets a generic alert with the URL appended.
					AppUtils.showParsingError(this, error.getUrl());
				} else {
					String msg = getResources()
							.getString(R.string.network_error_message)
							+ " "
							+ error.getUrl();
					AppUtils.showAlert(this,
							getResources().getString(R.string.network_error_heading),
							msg);
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		setSearchIconVisible(false);
		setCartIconVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSearchQuery(String searchText) {

	}

	@Override
	public void reload() {
		((TextView) findViewById(R.id.cash_balance)).setVisibility(View.GONE);
		// The balance is hidden now and fetched again only after a later CJRLedgerResponse,
		// through refreshPending, not after the ledger page.
		loadPending = true;
		refreshPending = true;
		startLimit = 0;
		lastLimit = 20;
		fetchSsoToken();
	}

	@Override
	public void openUrl(String url, JSONObject jsonObject) {
		// The request is sent once a fresh wallet token has been fetched
		pendingUrl = url;
		// A second call before the token arrives overwrites the first pending URL and body.
		pendingJson = jsonObject;
		hasPendingRequest = true;
		fetchSsoToken();
	}

	private void postLedgerRequest(String url, JSONObject jsonObject,
			String walletSsoToken) {
		String s = AppUtils.addDefaultParams(this, url);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("ssotoken", walletSsoToken);
		// With no JSON object, the POST is sent with a null body.
		String json = null;
		if (jsonObject != null)
			json = jsonObject.toString();
		AppUtils.log("PVN", "----> URL ::" + s);
		AppUtils.log("PVN", "----> JSON ::" + json);
		// The reply is a CJRLedgerResponse, which onDataModelResponse shows as an alert.
		if (AppUtils.isNetworkAvailable(this))
			RequestQueues.getDefaultQueue(this).add(
					new CartAddRequest(s, this, this,
							new CJRLedgerResponse(), null, headers, json, Request.Method.POST));
		else
			retryRequestWhenOnline(new CartAddRequest(s, this, this, new CJRLedgerResponse(), null,
					headers, json, Request.Method.POST));
	}

	public void showAddCashDialog(String amount) {

		View v = getLayoutInflater().inflate(R.layout.prompt_add_paytm_cash,
				null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setInverseBackgroundForced(true);

		final CustomEditText input = (CustomEditText) v
				.findViewById(R.id.txt_amount);
				
		final EditText text = input.getEditText();
		// The server maximum limits both the input length here and the digit count in
		// isValidAmount.
		int max = ServerConfig.getInstance().getPaytmCashAmountMax();
		// The field is prefilled only when the amount parses as a number.
		if(amount != null && isNumeric(amount))
		input.setText(amount);
		InputFilter[] amountLength = new InputFilter[1];
		// A server value of 0 or less falls back to 5 characters.
		amountLength[0] = new InputFilter.LengthFilter(max > 0 ? max : 5);
		text.setFilters(amountLength);
		builder.setView(v);
		builder.setPositiveButton("Submit",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The amount is captured before the dialog closes; submitCart validates
						// it.
						enteredAmount = input.getText().toString();
						hideKeyboard(input);
						submitCart();
						dialog.cancel();
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						hideKeyboard(input);
						dialog.cancel();
					}
				});
		try {
			text.requestFocus();
			// The keyboard is shown 200 ms after focus is requested.
			text.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.showSoftInput(text, 0);
				}
			}, 200);
		} catch (Exception e) {
			e.printStackTrace();
		}
		builder.show();
	}

	private void submitCart() {
		// An amount is accepted only if it is non-empty, not exactly "0" and matches
		// isValidAmount.
		if (!TextUtils.isEmpty(enteredAmount)
				&& !enteredAmount.equalsIgnoreCase("0")
				&& isValidAmount(enteredAmount)) {
			JSONObject jsonCart = new JSONObject();
			JSONArray jsonCartItemList = new JSONArray();
			JSONObject jsonCartItem = new JSONObject();
			// Without a configured product id, no request is sent and a generic error alert is
			// shown.
			if (!TextUtils.isEmpty(ServerConfig.getInstance().getPaytCashProductId())) {
				try {
					jsonCartItem.put("product_id", ServerConfig.getInstance().getPaytCashProductId());
					jsonCartItem.put("qty", 1);
					JSONObject config = new JSONObject();
					// The price goes out as a float, for example "500" becomes 500.0, inside
					// {"cart_items":[{"product_id":…,"qty":1,"configuration":{"price":…}}]}.
					config.put("price", Float.parseFloat(enteredAmount));
					jsonCartItem.put("configuration", config);
					jsonCartItemList.put(jsonCartItem);
					jsonCart.put("cart_items", jsonCartItemList);
				} catch (Exception e) {
					e.printStackTrace();
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(
							getResources().getString(
									R.string.network_error_heading))
							.setMessage(
									getResources().getString(
											R.string.network_error_message));
					builder.setCancelable(false);

					builder.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							});
					builder.show();
					return;
				}
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");

				// Unlike the ledger calls, this request carries no SSO token header.
				String url = ServerConfig.getInstance().getCartVerifyUrl();

				url = AppUtils.addDefaultParams(this, url);
				AppUtils.log("TAG", ">>>>>>>>>>>>>>>URL :: " + url);
				AppUtils.log("TAG",
						">>>>>>>>>>>>>>>jsonString :: " + jsonCart.toString());
				if (!TextUtils.isEmpty(jsonCart.toString())) {
					if (AppUtils.isNetworkAvailable(this)) {
						// The event is tracked only when the request is actually queued online.
						ApsalarTracker.trackEventWithArgs("AddPaytmCash", 2, "Amount", enteredAmount);
						// The CJRRechargeCart reply is handled in onDataModelResponse, which opens
						// the coupons screen on success.
						RequestQueues.getDefaultQueue(getApplicationContext()).add(
								new CartAddRequest(url, this, this,
										new CJRRechargeCart(), null, headers,
										jsonCart.toString(), Request.Method.POST));
					} else
						retryRequestWhenOnline(new CartAddRequest(url, this, this,
								new CJRRechargeCart(), null, headers,
								jsonCart.toString(), Request.Method.POST));
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(
							getResources().getString(
									R.string.network_error_heading))
							.setMessage(
									getResources().getString(
											R.string.network_error_message));
					builder.setCancelable(false);

					builder.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					builder.show();
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(
						getResources().getString(
								R.string.network_error_heading)).setMessage(
						getResources().getString(R.string.network_error_message));
				builder.setCancelable(false);

				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});
				builder.show();
			}
		} else {
			// An invalid amount only shows the amount error; the dialog is already closed.
			AppUtils.showAlert(
					this,
					getResources().getString(R.string.message_title),
					getResources().getString(R.string.amount_error)
			);
		}
	}

	private void hideKeyboard(CustomEditText view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * With the default maximum of 5, the pattern becomes {0,4}. "500" and "99999" pass, while
	 * "100000", "0500" and "12.5" fail. Because of the anchors, find() acts as a full match.
	 */
	private Boolean isValidAmount(String amount) {
		if (TextUtils.isEmpty(amount))
			return false;
		int max = ServerConfig.getInstance().getPaytmCashAmountMax();
		// A non-zero leading digit followed by at most (max - 1) digits
		String CASH_REGEX = "^([1-9]{1}+[0-9]{0,MAX_FROM_SERVER})$";
		max = max > 0 ? max : 5;
		max --;
		CASH_REGEX = CASH_REGEX.replace("MAX_FROM_SERVER", max+"");
		Pattern p = Pattern.compile(CASH_REGEX);
		Matcher m = p.matcher(amount);
		Boolean tempBoolean = false;
		// Check if pattern matches
		if (m.find()) {
			tempBoolean = true;
		} else {
			tempBoolean = false;
		}
		return tempBoolean;
	}

	@Override
	public void showPaytmCash(String amount) {
		showAddCashDialog(amount);
	}

	/**
	 * Float.parseFloat accepts forms such as "12.5" or "1e3", which isValidAmount later rejects. A
	 * null string would throw NullPointerException instead of returning false, so callers check
	 * for null first.
	 */
	public static boolean isNumeric(String str) {
		try {
			double d = Float.parseFloat(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	private class ScrollListener implements AbsListView.OnScrollListener {

		/**
		 * A next page is requested when two or fewer rows remain below the visible ones.
		 */
		private int visibleThreshold = 2;
		private int previousTotal = 0;
		/**
		 * Starts true, so the first callback that sees rows only records their count.
		 */
		private boolean loading = true;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			AppUtils.log("PVN", "onScroll() entered");

			if (loading) {
				// Once the list grows past the recorded count, the previous page is taken as
				// loaded and triggers are allowed again.
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					AppUtils.log("PVN", "totalItemCount > previousTotal");
				}
			}

			// Example: with 20 rows, 8 visible and the first visible at 10, 20 - 8 = 12 <= 10 + 2,
			// so the next page is requested.
			if (!loading && !firstPage
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

				AppUtils.log("PVN", "------>>> List end reached");

				// The window moves forward by one page, for example 0..20 becomes 20..40.
				startLimit = lastLimit;
				lastLimit = lastLimit + 20;
				// Both flags are set before the token fetch so that handleTokenList loads the page
				// and the response is appended.
				loadPending = true;
				loadingMore = true;
				fetchSsoToken();

				// Further triggers are blocked until totalItemCount exceeds previousTotal or an
				// error clears this flag.
				loading = true;
			}
		}
	}

	private void appendToList2(CJRLedger dataModel) {
		AppUtils.log("PVN", "appendToList() entered");
		CJRLedger ledgerList = dataModel;
		// This relies on the adapter created by showLedger on the first page.
		adapter.addTransactions(ledgerList.getTransactionList());
	}

	private void setListProgressVisible(boolean b) {
		// This looks up lyt_list_updating; the local variable hides the pageProgress field.
		RelativeLayout pageProgress = (RelativeLayout) findViewById(R.id.lyt_list_updating);
		if (pageProgress == null)
			return;
		// Views are not touched once the activity is finishing.
		if (!isFinishing()) {
			if (b)
				((RelativeLayout) findViewById(R.id.lyt_list_updating))
						.setVisibility(View.VISIBLE);
			else
				((RelativeLayout) findViewById(R.id.lyt_list_updating))
						.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConfigLoaded() {
		// Runs setup only after the server config is available.
		setup();
	}

	private void setPageProgressVisibility(int visibility) {
		// This controls lyt_list_progress, a different layout from the pageProgress field.
		RelativeLayout pageProgress = (RelativeLayout) findViewById(R.id.lyt_list_progress);
		if (pageProgress == null)
			return;
		if (!isFinishing()) {
			pageProgress.setVisibility(visibility);
		}
	}
}
