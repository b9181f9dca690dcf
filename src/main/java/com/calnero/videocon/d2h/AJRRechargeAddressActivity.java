/*
 * Lets the user pick a delivery address for a recharge cart, verify the cart with that address and
 * then start wallet checkout. onNetworkRetry adds the address list fragment and calls setupViews,
 * which loads the saved addresses. Picking an address in the fragment comes back through
 * onDataReceived, which writes the address into the cart JSON and posts it for verification. The
 * checkout button then fetches a wallet token and posts the updated cart JSON to the checkout URL.
 * Every server reply arrives in onDataModelResponse or onErrorResponse, which dispatch on the
 * reply type and re-enable the checkout button.
 */
package com.calnero.videocon.d2h;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.fragment.AbstractDataFragment;
import com.calnero.videocon.d2h.fragment.AddressListFragment;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;
import net.calnero.paytm.common.entity.CJRPGTokenList;
import net.calnero.paytm.common.entity.CJRRechargeCart;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.recharge.CJRRechargePayment;
import net.calnero.paytm.common.entity.shopping.CJRAddress;
import net.calnero.paytm.common.entity.shopping.CJRAddressList;
import net.calnero.paytm.common.entity.shopping.CJRAddresses;
import net.calnero.paytm.common.entity.shopping.CJRCart;
import net.calnero.paytm.common.http.CartAddRequest;
import net.calnero.paytm.common.http.PincodeCheckRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AJRRechargeAddressActivity extends BaseActivity
		implements AddressListFragment.AddressSelectionListener, AbstractDataFragment.FragmentReadyListener,
		AbstractDataFragment.DataReceivedListener, AddressListener {
	/**
	 * Holds the class name; it is not read anywhere in this class.
	 */
	private String                     TAG                  = AJRRechargeAddressActivity.class.getName();
	protected FrameLayout              contentFrame;
	private CJRRechargeCart            rechargeCart;
	private Button                     checkoutButton;
	private TextView                   orderTotalText;
	private TextView                   totalPayableText;

	private FrameLayout                fragmentContainer;
	private AddressListFragment        addressFragment;
	private View                       addNewAddressView;
	private View                       separatorView;
	private CJRAddress                 selectedAddress;
	/**
	 * Starts as an empty container so later reads of the list have an object before the first
	 * address reply arrives; setAddresses replaces it with the server's list.
	 */
	private CJRAddresses               addresses            = new CJRAddresses();
	private int                        padding;
	private RelativeLayout             progressBar;
	private boolean                    addToPaytmCash;
	/**
	 * Cart JSON that is posted to the checkout URL. It starts as the intent's "extra_value" and is
	 * replaced by the address-enriched JSON each time saveAddressToCart runs.
	 */
	private String                     extraValue;
	/**
	 * Keeps the cart JSON exactly as received from the intent, so each new address is written into
	 * the original cart rather than into a previously modified copy.
	 */
	private String                     originalCartJson;
	/**
	 * Address whose delete request is in flight; a successful CJRAddress reply removes it from the
	 * local list and then clears this field.
	 */
	private CJRAddress                 pendingDeletedAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		// Inflates the address screen into the base activity's content frame, so the findViewById
		// calls below depend on this step coming first.
		contentFrame.addView(getLayoutInflater().inflate(R.layout.recharge_address, null));
		
		setHomeIconVisible(false);
		setBackButtonEnabled(true);
		setSearchIconVisible(true);
		setTitle("Select Delivery Address");

		checkoutButton = (Button) findViewById(R.id.btn_check_out);
		checkoutButton.setOnClickListener(new View.OnClickListener() { //On proceed to payment
			@Override
			public void onClick(View v) {
				AJRRechargeAddressActivity.this.onCheckoutClicked();
			}
		});

		orderTotalText = (TextView) findViewById(R.id.sub_total);
		totalPayableText = (TextView) findViewById(R.id.total_txt);

		fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container_address);
		addNewAddressView = findViewById(R.id.lyt_add_new_address);
		separatorView = findViewById(R.id.sep_add_delivery_address);
		padding = AppUtils.getGridUnit(AJRRechargeAddressActivity.this);
		addNewAddressView.setPadding(padding, padding, padding, padding);
		progressBar = (RelativeLayout) findViewById(R.id.lyt_progress_bar);
		//Get extra value and recharge cart info
		extraValue = getIntent().getStringExtra("extra_value");
		// Snapshot taken before extraValue can be overwritten by saveAddressToCart.
		originalCartJson = extraValue;
		rechargeCart = (CJRRechargeCart) getIntent().getSerializableExtra("recharge cart");
		addToPaytmCash = getIntent().getBooleanExtra("Add_to_paytm_cash", false);
		// Called last so that every view and intent value above is already set when the base
		// activity's setup runs.
		setUpActivity();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the base toolbar icons before super builds the menu, so this screen shows none of
		// them.
		setSearchIconVisible(false);
		setCartIconVisible(false);
		setWalletVisible(false);
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSearchQuery(String query) {
	}

	/**
	 * Reuses a fragment already registered under the "fragment_address" tag, for example after
	 * recreation or a repeated retry, so a second list is not stacked in the container.
	 */
	private void showAddressFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		this.addressFragment = (AddressListFragment) fragmentManager.findFragmentByTag("fragment_address");
		if (this.addressFragment == null) {
			Bundle bundle = new Bundle();
			// The fragment receives the base activity's server and catalog values through its
			// arguments bundle.
			bundle.putSerializable("current_server", this.currentServer);
			bundle.putSerializable("current_catalog", this.currentCatalog);
			this.addressFragment = (AddressListFragment) Fragment.instantiate(this, AddressListFragment.class.getName(), bundle);
			fragmentManager
					.beginTransaction()
					.add(R.id.fragment_container_address, this.addressFragment,
							"fragment_address").commit();
		}
	}

	private void onCheckoutClicked() {
		// Disabled at once so repeated taps cannot start a second token request; each reply or
		// error path re-enables it.
		checkoutButton.setEnabled(false);
		
		// Reads the stored session token under the key "sso_token="; an empty result skips the
		// network call and is treated as an expired session.
		String wallet_token = PreferenceManager.getDefaultSharedPreferences(this). getString("sso_token=", "");
		if(!TextUtils.isEmpty(wallet_token)){
			showProgressDialog(this, "Please wait...");
			// The token list this request returns is handled in onDataModelResponse, which passes
			// the extracted wallet token to requestWalletCheckout.
			CartPrefs.requestWalletToken(wallet_token, this, this, this);
		}else{
			handleSessionExpired();
			dismissProgressDialog();
		}
		
	}
	/**
	 * Posts the current cart JSON to the checkout URL with the wallet token and client id in the
	 * query; a successful reply arrives as a CJRRechargePayment in onDataModelResponse.
	 */
	private void requestWalletCheckout(String token) {
		Map<String, String> mMap_header = new HashMap<String, String>();
		mMap_header.put("Content-Type", "application/json");
		String url_cart_checkout = ServerConfig.getInstance().getCartCheckoutUrl();
		url_cart_checkout = AppUtils.addDefaultParams(this, url_cart_checkout);

		String clientId = AppUtils.getClientId(AJRRechargeAddressActivity.this);

		if (Uri.parse(url_cart_checkout).getQuery() != null) {
			url_cart_checkout = new StringBuilder().append(url_cart_checkout).append("&wallet_token=")
			        .append(token).append("&client_id=").append(clientId).toString();
		} else {
			url_cart_checkout = new StringBuilder().append(url_cart_checkout).append("?wallet_token=")
			        .append(token).append("&client_id=").append(clientId).toString();
		}

		if (AppUtils.isNetworkAvailable(AJRRechargeAddressActivity.this)) {
			RequestQueues.getDefaultQueue(getApplicationContext())
			        .add(new CartAddRequest(url_cart_checkout, this, new Response.ErrorListener() {
				        @Override
				        public void onErrorResponse(VolleyError error) {
					        dismissProgressDialog();
					        checkoutButton.setEnabled(true);
					        if (error != null) {
						        // A message of "410" or "401" goes to the auth handler with its
						        // last argument true. Other errors are first offered to
						        // handleVolleyError, and an alert is shown only if that returns
						        // false.
						        if (!TextUtils.isEmpty(error.getMessage())
						                && (error.getMessage().equalsIgnoreCase("410") || error.getMessage().equalsIgnoreCase("401"))) {
							        AppUtils.handleAuthError(AJRRechargeAddressActivity.this, error, null, null, true);
						        } else {
							        if (error.getMessage() != null && !AppUtils.handleVolleyError(AJRRechargeAddressActivity.this, error)) {
								        if (error.getMessage() != null && error.getMessage().equalsIgnoreCase("parsing_error")) {
									        AppUtils.showParsingError(AJRRechargeAddressActivity.this, error.getUrl());
								        } else {
									        final String msg = new StringBuilder().append(getResources().getString(R.string.network_error_message)).append(" ")
									                .append(error.getUrl()).toString();
									        AppUtils.showAlert(AJRRechargeAddressActivity.this,
									                getResources().getString(R.string.network_error_heading), msg);
								        }
							        }
						        }
					        }
				        }
			        }, new CJRRechargePayment(), null, mMap_header, extraValue, Request.Method.POST));
		} else {
			// When offline, the request is queued for retry with this activity as its error
			// listener, so a later failure goes to onErrorResponse instead of the inline listener
			// above.
			retryRequestWhenOnline(new CartAddRequest(url_cart_checkout, this, this, new CJRRechargePayment(), null, mMap_header, extraValue, Request.Method.POST));
		}
	}

	/**
	 * Resets the screen's labels and visibility and starts the address fetch. Checkout stays
	 * disabled until a reply reaches onDataModelResponse.
	 */
	private void setupViews() {
		setTitle("Select Delivery Address");
		orderTotalText.setText("Order total");
		totalPayableText.setText("Total payable");
		
		this.checkoutButton.setText(R.string.proceed_to_payment);

		this.fragmentContainer.setVisibility(View.VISIBLE);
		this.addNewAddressView.setVisibility(View.VISIBLE);
		this.separatorView.setVisibility(View.VISIBLE);

		this.checkoutButton.setEnabled(false);
		this.fetchAddresses();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the price rows from the cart held now each time the screen returns to the
		// foreground.
		updateCartPrices();
	}

	
	/**
	 * Requests the saved addresses with the stored auth headers; the reply is parsed as
	 * CJRAddresses and passed to handleAddressesResponse.
	 */
	private void fetchAddresses() {
		String url_get_address = ServerConfig.getInstance().getAddressUrl();
		CartPrefs.getCartId(this);
		Map<String, String> mMap_header = CartPrefs.getAuthHeaders(this);
		RequestQueues.getDefaultQueue(getApplicationContext()).add(new PincodeCheckRequest(url_get_address, this, this, new CJRAddresses(), mMap_header));
	}

	@Override
	public void onDataModelResponse(IJRDataModel iJRDataModel) {
		super.onDataModelResponse(iJRDataModel);
		
		// Ignores replies that arrive while the activity is closing, so no alerts or navigation
		// start on a finishing screen.
		if (isFinishing()) {
			return;
		}

		// Any successful reply re-enables checkout, whatever its type; a failing cart verification
		// disables it again in handleCartResponse.
		checkoutButton.setEnabled(true);
		
		if(progressBar != null){
			progressBar.setVisibility(View.GONE);
		}
		
		if (iJRDataModel instanceof CJRAddresses) {
			handleAddressesResponse((CJRAddresses) iJRDataModel);
		} else if (iJRDataModel instanceof CJRAddress) {
			CJRAddress cjrAddress = (CJRAddress) iJRDataModel;
			if (!TextUtils.isEmpty(cjrAddress.getError())) {
				AppUtils.showAlert(this, getResources().getString(R.string.error_add_update_address_title), cjrAddress.getError());
			} else {
				if (!TextUtils.isEmpty(cjrAddress.getStatus()) && cjrAddress.getStatus().equalsIgnoreCase("Failure")) {
					showAddressError(cjrAddress.getMessage());
				} else {
					// Only a confirmed delete removes the address locally; a failed reply keeps
					// pendingDeletedAddress set and the list unchanged.
					if (pendingDeletedAddress != null) {
						addresses.getAddress().remove(pendingDeletedAddress);
						pendingDeletedAddress = null;
					}
					setAddresses(addresses);
				}
			}
		} else if (iJRDataModel instanceof CJRRechargeCart) {
			CJRRechargeCart cart = (CJRRechargeCart) iJRDataModel;
			handleCartResponse(cart);
		} else if (iJRDataModel instanceof CJRRechargePayment) {
			CJRRechargePayment payment = (CJRRechargePayment) iJRDataModel;
			dismissProgressDialog();
			checkoutButton.setEnabled(true);
			// The payment screen opens only on an exact case-insensitive "SUCCESS". Its "From"
			// extra is "Add_to_paytm_cash" when the intent flag was set and "Recharge" otherwise.
			if (payment.getStatus() != null && payment.getStatus().equalsIgnoreCase("SUCCESS")) {
				//Call Recharge cart Paymnent Activity
				Intent i = new Intent(AJRRechargeAddressActivity.this, AJRRechargePaymentActivity.class);
				i.putExtra("Recharge_Payment_info", payment);
				i.putExtra("recharge cart", rechargeCart);
				if (!addToPaytmCash) {
					i.putExtra("From", "Recharge");
				} else {
					i.putExtra("From", "Add_to_paytm_cash");
				}
				i.putExtra("current_server", this.currentServer);
				i.putExtra("current_catalog", this.currentCatalog);
				dismissProgressDialog();
				startActivity(i);
				
			}else {
				dismissProgressDialog();
				// A non-success reply with code 401 is treated as an expired session. Otherwise
				// the server's error title and message are shown if present; with no error object,
				// nothing is shown.
				if(payment != null && payment.getCode() == 401){
					handleSessionExpired();
				}else if (payment != null && payment.getError() != null){
					AppUtils.showAlert(this, payment.getError().getTitle(), payment.getError().getMessage());
				}
			}
		}else if (iJRDataModel instanceof CJRPGTokenList){
			CJRPGTokenList pgTokenList = (CJRPGTokenList) iJRDataModel;
			// An empty wallet token here takes the same route as a missing session token in
			// onCheckoutClicked.
			String wallet_ssoToken = CartPrefs.getWalletToken(pgTokenList);
			if (!TextUtils.isEmpty(wallet_ssoToken)) {
				requestWalletCheckout(wallet_ssoToken);
			} else {
				checkoutButton.setEnabled(true);
				dismissProgressDialog();
				handleSessionExpired();
			}
		}
	}

	
	@Override
	public void onErrorResponse(VolleyError volleyError) {
		super.onErrorResponse(volleyError);
		dismissProgressDialog();
		checkoutButton.setEnabled(true);
		// Uses the same error rules as the checkout listener, except that the auth handler's last
		// argument is false here.
		if (volleyError != null) {
			if (!TextUtils.isEmpty(volleyError.getMessage()) &&
					(volleyError.getMessage().equalsIgnoreCase("410") || volleyError.getMessage().equalsIgnoreCase("401"))) {
				AppUtils.handleAuthError(this, volleyError, null, null, false);
			} else {
				if (volleyError.getMessage() != null && !AppUtils.handleVolleyError(this, volleyError)) {
					if (volleyError.getMessage() != null && volleyError.getMessage().equalsIgnoreCase("parsing_error")) {
						AppUtils.showParsingError(this, volleyError.getUrl());
					} else {
						final String msg = new StringBuilder().append(getResources().getString(R.string.network_error_message)).append(" ")
								.append(volleyError.getUrl()).toString();
						AppUtils.showAlert(this, getResources().getString(R.string.network_error_heading), msg);
					}
				}
			}
		}
	}
	/**
	 * Accepts a verified cart only when its result is "SUCCESS" and hasCartError returns false;
	 * the accepted cart becomes the one whose prices are shown and later sent to the payment
	 * screen.
	 */
	private void handleCartResponse(CJRRechargeCart cart) {
		dismissProgressDialog();

		if (cart.getCartStatus().getResult().equalsIgnoreCase("SUCCESS") && !AppUtils.hasCartError(cart, this)) {
			this.rechargeCart = cart;
			updateCartPrices();
			this.checkoutButton.setEnabled(true);
		}else{
			checkoutButton.setEnabled(false);
			// An alert is shown here only for a non-SUCCESS result; a SUCCESS cart rejected by
			// hasCartError just leaves checkout disabled.
			if(!cart.getCartStatus().getResult().equalsIgnoreCase("SUCCESS")) {
				String cartErrorMessage = getResources().getString(R.string.network_error_message);
				// Falls back to the resource message when the server's text is null or blank. For
				// example, a message of "  " trims to length 0, so the default network error text
				// is used.
				if (cart.getCartStatus().getMessage() != null && cart.getCartStatus().getMessage().getMessage() != null
						&& cart.getCartStatus().getMessage().getMessage().trim().length() > 0) {
					cartErrorMessage = cart.getCartStatus().getMessage().getMessage();
				}
				String cartErrorTitle = getResources().getString(R.string.network_error_heading);
				if (cart.getCartStatus().getMessage() != null && cart.getCartStatus().getMessage().getTitle() != null
						&& cart.getCartStatus().getMessage().getTitle().trim().length() > 0) {
					cartErrorTitle = cart.getCartStatus().getMessage().getTitle();
				}
				AppUtils.showAlert(AJRRechargeAddressActivity.this, cartErrorTitle, cartErrorMessage);
			}
		}

	}

	/**
	 * Checks the reply in a fixed order: an error string first, then a "Failure" status, and only
	 * then accepts the list.
	 */
	private void handleAddressesResponse(CJRAddresses addresses) {
		if (!TextUtils.isEmpty(addresses.getError())) {
			AppUtils.showAlert(AJRRechargeAddressActivity.this, getResources().getString(R.string.error_get_address_title), addresses.getError());
		} else {
			if (!TextUtils.isEmpty(addresses.getStatus()) && addresses.getStatus().equalsIgnoreCase("Failure")) {
				showAddressError(addresses.getMessage());
			} else {
				setAddresses(addresses);
			}
		}
	}

	/**
	 * Also called after an address update or delete to redraw the list. The click listener for
	 * adding a new address is attached again on each call.
	 */
	public void setAddresses(CJRAddresses addresses) {
		this.addresses = addresses;
		this.addressFragment = (AddressListFragment) getSupportFragmentManager().findFragmentByTag("fragment_address");
		if (this.addressFragment != null) {
			this.addressFragment.setData(this.addresses.getAddress());
			//Open address form when no address available
			if (fragmentContainer.getVisibility() == View.VISIBLE && this.addresses.getAddress().size() == 0) {
				this.addressFragment.openAddressForm(false, null);
			}
		}

		addNewAddressView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addressFragment.openAddressForm(false, null);
			}
		});
	}

	private void showAddressError(String error) {
		// A null message is dropped silently, so a "Failure" reply without a message shows
		// nothing.
		if (error != null) {
			AppUtils.showAlert(AJRRechargeAddressActivity.this, getResources().getString(R.string.error_get_address_title), error);
		}
	}

	@Override
	public void onAddressSelected(CJRAddress address) {

	}

	@Override
	public void onError(String errorMsg) {

	}

	@Override
	public void onAddressSelected(CJRAddress address, boolean isDeleted) {
		// Sends the whole address with isDeleted to the address URL using CartPrefs.REQUEST_METHOD;
		// the reply comes back as a CJRAddress in onDataModelResponse.
		String url_put_address = ServerConfig.getInstance().getAddressUrl();

		CartPrefs.getCartId(this);
		Map<String, String> mMap_header = CartPrefs.getAuthHeaders(this);

		JSONObject postObject = new JSONObject();
		try {
			postObject.put("id", address.getId());
			postObject.put("name", address.getName());
			// The address lines are sent only when non-empty; the other fields are always sent,
			// even when null.
			if (!TextUtils.isEmpty(address.getAddress1())) {
				postObject.put("address1", address.getAddress1());
			}
			if (!TextUtils.isEmpty(address.getAddress2())) {
				postObject.put("address2", address.getAddress2());
			}
			postObject.put("city", address.getCity());
			postObject.put("state", address.getState());
			postObject.put("pin", address.getPin());
			postObject.put("mobile", address.getMobile());
			postObject.put("isDeleted", isDeleted);
		} catch (Exception e) {
			e.printStackTrace();
		}

		RequestQueues
				.getDefaultQueue(getApplicationContext())
				.add(
						new CartAddRequest(url_put_address, this, this, new CJRAddress(), null, mMap_header, postObject.toString(), CartPrefs.REQUEST_METHOD));
		// Remembers the address only for deletes, so a later successful update reply does not
		// remove anything from the list.
		pendingDeletedAddress = isDeleted ? address : null;
	}

	@Override
	public void onFragmentReady(AbstractDataFragment fragment) {
	}

	/**
	 * Receives the address chosen in the fragment and starts cart verification with it.
	 */
	@Override
	public void onDataReceived(IJRDataModel data) {
		if (data instanceof CJRAddress) {
			selectedAddress = (CJRAddress) data;
			saveAddressToCart(this.selectedAddress);
			// Shows prices from the cart held now. The verified cart from saveAddressToCart
			// replaces it only when that reply arrives, and handleCartResponse shows it then.
			updateCartPrices();
		}
	}

	/**
	 * Writes the chosen address into a fresh copy of the original cart JSON and posts it to the
	 * verify URL; the reply arrives as a CJRRechargeCart in handleCartResponse.
	 */
	private void saveAddressToCart(CJRAddress address) {
		showProgressDialog(this, "Please wait...");

		// With no cart JSON from the intent, no verification is sent and extraValue stays null.
		if (originalCartJson != null) {

			/*
			 * Update address in same cart data
			 */
			
			org.json.JSONObject jsonPostdata;
			try {
				jsonPostdata = new org.json.JSONObject(originalCartJson);
			} catch (JSONException e1) {
				e1.printStackTrace();
				// Unparseable cart JSON is replaced by an empty object, so the request body then
				// carries only the address.
				jsonPostdata = new org.json.JSONObject();
			}

			try {
				// build an address json
				org.json.JSONObject postObject = new org.json.JSONObject();
				
				// Both address lines are always written here, even when empty, unlike the update
				// request in onAddressSelected.
				postObject.put("name", address.getName());
				postObject.put("city", address.getCity());
				postObject.put("state", address.getState());
				postObject.put("pin", address.getPin());
				postObject.put("mobile", address.getMobile());
				postObject.put("address1", address.getAddress1());
				postObject.put("address2", address.getAddress2());

				// add newly build address json to old json
				jsonPostdata.put("address", postObject);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Map<String, String> mMap_header = new HashMap<String, String>();
			mMap_header.put("Content-Type", "application/json");
			String url_cart_checkout = ServerConfig.getInstance().getCartVerifyUrl();

			url_cart_checkout = AppUtils.addDefaultParams(AJRRechargeAddressActivity.this, url_cart_checkout);
			
			// Stored so that requestWalletCheckout later posts the cart that includes this
			// address.
			extraValue = jsonPostdata.toString();

			if (AppUtils.isNetworkAvailable(AJRRechargeAddressActivity.this)) {
				RequestQueues.getDefaultQueue(getApplicationContext())
				        .add(new CartAddRequest(url_cart_checkout, this, this, new CJRRechargeCart(), null, mMap_header, extraValue, Request.Method.POST));
			} else {
				retryRequestWhenOnline(new CartAddRequest(url_cart_checkout, this, this, new CJRRechargeCart(), null, mMap_header, extraValue, Request.Method.POST));
			}
		}
	}

	/**
	 * Does nothing until a cart is present. Shipping shows "FREE" only when the charge string is
	 * exactly "0"; a value such as "0.00" is shown as "Rs " plus the formatted amount.
	 */
	private void updateCartPrices() {
		if (rechargeCart != null) {
			CJRCart cart = rechargeCart.getCart();
			TextView subTotalPriceText = (TextView) findViewById(R.id.sub_total_price);
			TextView shippingPriceText = (TextView) findViewById(R.id.shipping_price);
			TextView totalPriceText = (TextView) findViewById(R.id.total_price);
			TextView discountPriceText = (TextView) findViewById(R.id.discount_price);
			subTotalPriceText.setVisibility(View.VISIBLE);

			if (cart.getShippingCharges() != null && cart.getShippingCharges().equalsIgnoreCase("0")) {
				shippingPriceText.setText("FREE");
			} else {
				shippingPriceText.setText("Rs " + AppUtils.formatPrice(cart.getShippingCharges()));
			}

			totalPriceText.setText("Rs " + AppUtils.formatPrice(cart.getFinalPrice()));

			subTotalPriceText.setText("Rs " + AppUtils.formatPrice(cart.getFinalPriceExclShipping()));

		}
	}

	private void onCartLoaded(CJRRechargeCart rechargeCart) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request code 7: new address entered
		if (requestCode == 7 && resultCode == RESULT_OK) {
			CJRAddress result = (CJRAddress) data.getSerializableExtra("new_address");
			if (result != null) {
				addAddressToList(result);
			}
		}
	}

	private void addAddressToList(CJRAddress newAddress) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		CJRAddressList addressList = this.addresses.getAddress();
		// Uses CJRAddress equality, so an address equal to one already listed is moved to the end
		// instead of being added twice.
		if (addressList.contains(newAddress)) {
			addressList.remove(newAddress);
		}

		addressList.add(newAddress);

		this.addressFragment = (AddressListFragment) fragmentManager.findFragmentByTag("fragment_address");
		if (this.addressFragment != null) {
			this.addressFragment.setData(addressList);
			// Selects the new address in the list after the data is refreshed, so the fragment
			// already holds the address it selects.
			this.addressFragment.selectAddress(newAddress);
		}
	}

	@Override
	public void onNetworkRetry() {
		// The order matters: the fragment is added before setupViews starts the fetch, so
		// setAddresses can find it by tag when the reply arrives.
		showAddressFragment();
		setupViews();
		onCartLoaded(rechargeCart);
	}
}
