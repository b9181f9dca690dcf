/*
 * Runs a one-screen checkout in which the cart, address and payment fragment containers are shown
 * or hidden in turn. The visible container is how every method tells which step the user is on.
 * Cart, promo, item, address and order requests go to server URLs built from ServerConfig and the
 * stored cart id, and each successful cart reply replaces the shared cart field and redraws the
 * totals, promo and shipping rows. Checkout runs proceedToCheckout, an optional promo apply,
 * startShippingFlow and loadAddresses, then setDeliveryAddress once an address is picked, then
 * proceedToCheckout again, fetchWalletToken, handleWalletToken and placeOrder, whose reply opens
 * the payment activity. Replies to requests that pass this activity as listener are told apart by
 * model type in onDataModelResponse, and flags such as pushProductPending, promoApplyFromCheckout,
 * orderInFlight and addressRequestCount decide which branch a later reply takes.
 */
package com.calnero.videocon.d2h;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.fragment.AbstractDataFragment;
import com.calnero.videocon.d2h.fragment.AddressListFragment;
import com.calnero.videocon.d2h.fragment.PaymentFragment;
import com.calnero.videocon.d2h.fragment.ShoppingCartFragment;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;
import com.calnero.videocon.d2h.widget.CustomEditText;
import net.calnero.paytm.common.http.CartAddRequest;
import net.calnero.paytm.common.http.PincodeCheckRequest;
import net.calnero.paytm.common.http.RequestParams;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import net.calnero.paytm.common.entity.CJRPGTokenList;
import net.calnero.paytm.common.entity.CJRSearch;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.recharge.CJRRechargePayment;
import net.calnero.paytm.common.entity.shopping.CJRAddress;
import net.calnero.paytm.common.entity.shopping.CJRAddressList;
import net.calnero.paytm.common.entity.shopping.CJRAddresses;
import net.calnero.paytm.common.entity.shopping.CJRCart;
import net.calnero.paytm.common.entity.shopping.CJRHomePageItem;
import net.calnero.paytm.common.entity.shopping.CJRShoppingCart;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives callbacks from its cart, address and data fragments. Requests built with this activity
 * as both listeners deliver their replies to onDataModelResponse and their failures to
 * onErrorResponse, so those two overrides handle several kinds of request at once.
 */
public class AJRShoppingCart extends BaseActivity implements ShoppingCartFragment.PromoApplyListener,
		ShoppingCartFragment.PromoRemovalListener, AddressListFragment.AddressSelectionListener,
		AbstractDataFragment.FragmentReadyListener, AbstractDataFragment.DataReceivedListener, AddressListener {
	/**
	 * Assigned only in loadCart. Every other request method fetches the default queue into a local
	 * variable.
	 */
	private RequestQueue requestQueue;
	private String logTag = AJRShoppingCart.class.getName();
	private Resources resources;
	/**
	 * Holds the most recent cart reply and is shared by almost every method. It is replaced by
	 * handleCartData, by successful promo apply or cancel replies, by item updates and by a
	 * successful setaddress reply. A failure reply leaves the previous value in place.
	 */
	private CJRShoppingCart cart;
	private ProgressBar progressBar;
	/**
	 * The visibility of these containers is the step state. startShippingFlow moves from the cart
	 * container to the address container, and handleBackNavigation moves back from payment to
	 * address and from address to cart.
	 */
	private FrameLayout cartContainer, addressContainer, paymentContainer;
	private ShoppingCartFragment cartFragment;
	private AddressListFragment addressFragment;
	private PaymentFragment paymentFragment;
	/**
	 * Starts as a new holder and is replaced by showAddresses whenever an address list is shown.
	 * updateAddressInList and onAddressSelected edit its inner list in place.
	 */
	private CJRAddresses addresses = new CJRAddresses();
	/**
	 * Grid unit from AppUtils. All padding and the promo button size are multiples of it.
	 */
	private int screenUnit;
	private CustomEditText promoCodeEdit;
	private View shippingDetailsLayout, promoCodeLayout;
	private Button checkoutButton, applyPromoButton, shopNowButton;
	private View addNewAddressLayout, cartBottomLayout;
	View deliverySeparator;
	private String baseUrl;
	private TextView promoSuccessText, totalLabel, subTotalLabel;
	private ImageView cartButton;
	/**
	 * pushProductPending makes onResume skip the cart reload and sends the next item-update reply
	 * through handleCartData. needShipping is copied from each cart reply and chooses between the
	 * address step and going straight to the wallet token. orderInFlight stops a second
	 * place-order request. promoApplyFromCheckout chooses the branch of the promo reply.
	 * shippingError records whether the last setaddress reply carried a cart error.
	 */
	private boolean pushProductPending, needShipping, proceedPending, orderInFlight, promoApplyFromCheckout, shippingError;
	/**
	 * Last code sent through the Apply button.
	 */
	private String promoCode;

	/**
	 * Last address the address fragment reported through onDataReceived. onResume sends it to the
	 * server again while the address step is visible.
	 */
	private CJRAddress selectedAddress;
	/**
	 * Cleared when the address step shows an empty list and the blank form is opened; set again
	 * when a list with entries arrives or a new address is inserted. While it is false,
	 * handleCartData and onResume keep checkout from going on with the old address.
	 */
	private boolean addressesAvailableFlag = true;
	/**
	 * Number of setaddress requests still waiting for a reply. The checkout button is re-enabled
	 * only when a success reply brings it back to zero.
	 */
	private int addressRequestCount;

	/**
	 * Inflates the cart layout into the base activity's content frame, looks up and sizes the
	 * views, and attaches the address and payment fragments. The cart fragment is attached later,
	 * on the first cart reply that has items. When the launch intent carries home data with a push
	 * product id, an item-update request is sent at once and the usual cart load in onResume is
	 * skipped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// contentFrame belongs to the base activity; the cart layout is added as its child rather
		// than set as the whole content view.
		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		contentFrame.addView(getLayoutInflater().inflate(R.layout.shopping_cart_view,
				null));
		setDrawerEnabled(false);
		setBackButtonEnabled(true);
		setCartIconVisible(true);

		resources = getResources();
		setTitle("Your Cart is Ready");
		screenUnit = AppUtils.getGridUnit(this);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		baseUrl = ServerConfig.getInstance().getCartUrl();

		cartContainer = (FrameLayout) findViewById(R.id.fragment_container_cart);
		addressContainer = (FrameLayout) findViewById(R.id.fragment_container_address);
		paymentContainer = (FrameLayout) findViewById(R.id.fragment_container_payment);

		cartButton = (ImageView) findViewById(R.id.cart_button);
		shopNowButton = (Button) findViewById(R.id.shop_now_buton);

		addNewAddressLayout = findViewById(R.id.lyt_add_new_address);
		deliverySeparator = findViewById(R.id.sep_add_delivery_address);
		TextView txtNewAddress = (TextView) addNewAddressLayout
				.findViewById(R.id.txt_add_new_address);
		AppUtils.applyFont(this, txtNewAddress, 0);
		txtNewAddress.setTextColor(resources.getColor(R.color.paytm_blue));

		checkoutButton = (Button) findViewById(R.id.btn_check_out);
		promoCodeLayout = findViewById(R.id.promo_code_apply_layout);
		subTotalLabel = (TextView) findViewById(R.id.sub_total);
		totalLabel = (TextView) findViewById(R.id.total_txt);
		// A stored SSO token selects the label for a signed-in user; otherwise the guest label is
		// shown. onResume, handleBackNavigation and onActivityResult repeat this choice so the
		// label follows login state.
		if (CartPrefs.getSsoToken(this) != null) {
			checkoutButton.setText(R.string.select_shipping);
		} else {
			checkoutButton.setText(R.string.select_shipping_guest_user);
		}

		AppUtils.applyFont(this, checkoutButton, 0);
		AppUtils.applyFont(this, shopNowButton, 0);

		cartBottomLayout = findViewById(R.id.cart_bottom_layout);
		shippingDetailsLayout = findViewById(R.id.shipping_details_layout);

		promoCodeEdit = (CustomEditText) findViewById(R.id.edit_promo_code);
		promoSuccessText = (TextView) findViewById(R.id.cart_promo_sucesss_down_msg);
		promoSuccessText.setSelected(true);
		applyPromoButton = (Button) findViewById(R.id.apply_btn);
		// The promo button is sized from the grid unit and truncated to int. With screenUnit 20 it
		// is (int) 69.6 = 69 pixels high and 148 pixels wide.
		applyPromoButton.getLayoutParams().height = (int) (3.48 * screenUnit);
		applyPromoButton.getLayoutParams().width = (int) (7.4 * screenUnit);
		addNewAddressLayout.setPadding(screenUnit, screenUnit, screenUnit,
				screenUnit);
		promoSuccessText.setPadding(screenUnit, screenUnit, screenUnit,
				screenUnit);

		applyPromoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty field shows a missing-code alert and sends nothing.
				if (TextUtils.isEmpty(promoCodeEdit.getText())) {
					AppUtils.showAlert(
							AJRShoppingCart.this,
							getString(R.string.msg_promo_code_missing_heading),
							getString(R.string.msg_promo_code_missing_message));

				} else {
					ApsalarTracker.trackEventWithArgs("EventClickCartPromocodeApply",
							1, "PromoCode", promoCodeEdit.getText().toString());
					ApsalarTracker.trackEventWithArgs("ApplyPromoCart", 2, "PromoCode", promoCodeEdit.getText().toString());
					// Clearing promoApplyFromCheckout makes the reply only redraw the promo state,
					// without going on to shipping.
					promoApplyFromCheckout = false;
					promoCode = promoCodeEdit.getText().toString();
					applyPromo(promoCode);
				}
			}
		});

		setPromoLayoutPadding();
		// Both fragments are looked up by tag first, so one kept by the FragmentManager after
		// recreation is reused rather than added twice.
		addAddressFragment();
		addPaymentFragment();
		shopNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the main activity on its first featured tab and passes along the current
				// server and catalog.
				Intent serviceTypeIntent = new Intent(AJRShoppingCart.this,
						AJRMainActivty.class);
				serviceTypeIntent.putExtra("current_server", currentServer);
				serviceTypeIntent.putExtra("current_catalog", currentCatalog);
				serviceTypeIntent.putExtra("resultant fragment position", 0);
				serviceTypeIntent.putExtra("resultant fragment type", "featured");
				startActivity(serviceTypeIntent);
				ApsalarTracker.trackEvent("PageNavigation", 2);
			}
		});

		// Home data with a push product id means the screen was opened to add that product.
		CJRHomePageItem item = (CJRHomePageItem) getIntent().getSerializableExtra(
				"extra_home_data");
		if (item != null && item.getPushProductId() != null) {
			openPushProduct(item);
			// The flag is set right after the request is queued. Volley delivers the reply on the
			// main thread afterwards, so the reply handler and the onResume that follows onCreate
			// both see it set.
			pushProductPending = true;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Pads the promo row by one grid unit at the sides and one and a half at top and bottom. With
	 * screenUnit 20 the padding is 20, 30, 20, 30.
	 */
	private void setPromoLayoutPadding() {

		View promoCodeLayout = findViewById(R.id.lyt_promo_code);
		promoCodeLayout.setPadding(screenUnit, (int) (screenUnit * 1.5),
				screenUnit, (int) (screenUnit * 1.5));
	}

	/**
	 * Clears orderInFlight so an order can be placed again after returning from the payment
	 * screen. The cart is reloaded unless a push product request is still pending. On the address
	 * step the remembered address is sent to the server again, but only while the address list is
	 * not empty.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		orderInFlight = false;
		if (!pushProductPending) {
			refreshCart();
		}

		refreshActionBar();
		if (addressContainer != null && addressContainer.getVisibility() == View.VISIBLE) {
			if(selectedAddress != null && addressesAvailableFlag) {
				setDeliveryAddress(selectedAddress);
				updateCartTotals();
			}
		}

		if (cartContainer.getVisibility() == View.VISIBLE) {
			if (CartPrefs.getSsoToken(this) != null) {
				checkoutButton.setText(R.string.select_shipping);
			} else {
				checkoutButton.setText(R.string.select_shipping_guest_user);
			}
		}

	}

	/**
	 * The default parameter string is concatenated onto the URL as-is; no separator is added here.
	 */
	private String appendDefaultParams(String url) {
		return url + RequestParams.getDefaultParams(getBaseContext() ,false);

	}

	/**
	 * Fetches the cart at the cart URL followed by a slash and the stored cart id. Without a
	 * network connection the same request is handed to retryRequestWhenOnline. Without a cart id
	 * no request is made and the empty-cart state is shown.
	 */
	private void loadCart() {

		// On the address step checkout stays disabled until handleCartData decides on the reply.
		if (addressContainer.getVisibility() == View.VISIBLE) {
			checkoutButton.setEnabled(false);
		}
		CartPrefs.getSsoToken(this);
		String cartId = CartPrefs.getCartId(this);
		// Found by tag; it stays null until handleCartData first attaches the fragment.
		cartFragment = (ShoppingCartFragment) getSupportFragmentManager()
				.findFragmentByTag("fragment_cart");
		if (cartId != null) {
			String url = baseUrl + "/" + cartId;
			url = appendDefaultParams(url);

			AppUtils.log(logTag, "cart url :" + url);

			if (AppUtils.isNetworkAvailable(this)) {
				requestQueue = RequestQueues
						.getDefaultQueue(getApplicationContext());
				Response.Listener<IJRDataModel> listener = new Response.Listener<IJRDataModel>() {
					@Override
					public void onResponse(IJRDataModel data) {
						// A reply that arrives after finish() has begun is dropped, so no views
						// are touched on a closing screen.
						if (!isFinishing()) {
							handleCartData(data);
						}
					}
				};
				Response.ErrorListener errorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isFinishing()) {
							ApsalarTracker.reportVolleyError(error);
							// An error message of "410" or "401" goes to the shared auth handler.
							// Any other non-null message goes first to AppUtils.handleVolleyError,
							// and only when that returns false does a parsing-error alert or a
							// network alert with the failing URL appear. The other request error
							// handlers follow the same order.
							if (!TextUtils.isEmpty(error.getMessage())
									&& (error.getMessage()
											.equalsIgnoreCase("410") || error
											.getMessage().equalsIgnoreCase(
													"401"))) {
								AppUtils.handleAuthError(AJRShoppingCart.this , error , AJRShoppingCart.class.getName() ,
										 null , false);
								

							} else if ((error.getMessage()) != null
									&& !AppUtils.handleVolleyError(
											AJRShoppingCart.this, error)) {

								if (error.getMessage() != null
										&& error.getMessage().equalsIgnoreCase(
												"parsing_error")) {

									AppUtils.showParsingError(
											AJRShoppingCart.this, error.getUrl());

								} else {
									String errorMessage = getResources()
											.getString(
													R.string.network_error_message)
											+ " " + error.getUrl();
									AppUtils.showAlert(
											AJRShoppingCart.this,
											getResources()
													.getString(
															R.string.network_error_heading),
											errorMessage);
								}
							}
							// After a failed load the progress layout is hidden, the no-cart
							// message appears only on the cart step, and the totals bar is hidden
							// so checkout cannot be started.
							RelativeLayout notFoundBar = (RelativeLayout) findViewById(R.id.progress_bar_lyt);
							notFoundBar.setVisibility(View.GONE);
							if (cartContainer.getVisibility() == View.VISIBLE) {
								findViewById(R.id.no_cart_data).setVisibility(
										View.VISIBLE);
							}

							cartBottomLayout.setVisibility(View.GONE);
						}
					}
				};

				// The empty model passed with each request matches the reply type that
				// onDataModelResponse checks with instanceof.
				CJRShoppingCart item = new CJRShoppingCart();
				PincodeCheckRequest jRawObjectRequest = new PincodeCheckRequest(
						url, listener, errorListener, item);
				requestQueue.add(jRawObjectRequest);
			} else {
				// The retried request uses this activity as both listeners, so its reply reaches
				// handleCartData through onDataModelResponse.
				retryRequestWhenOnline(new PincodeCheckRequest(url, this,
						this, new CJRShoppingCart()));

			}

		} else {

			// update cart adapter with empty data
			if (cartFragment != null) {
				// Passes whatever the cart field holds, which is null when no cart reply has
				// arrived yet.
				cartFragment.setCart(cart);
			}
			RelativeLayout notFoundBar = (RelativeLayout) findViewById(R.id.progress_bar_lyt);
			notFoundBar.setVisibility(View.GONE);
			if (cartContainer.getVisibility() == View.VISIBLE) {
				findViewById(R.id.no_cart_data).setVisibility(View.VISIBLE);
			}

			cartBottomLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Skips the load once the activity is finishing.
	 */
	private void refreshCart() {
		if (!isFinishing()) {
			loadCart();
		}
	}

	/**
	 * Every reply first re-enables checkout and hides the progress bar, whatever its type. The
	 * branches below may then show alerts or change the screen.
	 */
	@Override
	public void onDataModelResponse(IJRDataModel data) {
		super.onDataModelResponse(data);
		if (!isFinishing()) {
			checkoutButton.setEnabled(true);
			if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			// Replies to requests that use this activity as listener are dispatched by model type:
			// address list, saved or deleted address, wallet tokens, the retried cart and the
			// place-order result.
			if(data instanceof CJRAddresses) {
				CJRAddresses addresses = (CJRAddresses) data;
				handleAddresses(addresses);
			} else if(data instanceof CJRAddress) {
				CJRAddress address = (CJRAddress) data;
				// An address save reply with an error stops at the alert. A reply with status
				// "Failure" shows its message. Any other reply redraws the stored addresses field
				// rather than the reply, and that field no longer holds the address
				// onAddressSelected removed.
				if(!TextUtils.isEmpty(address.getError())) {
					AppUtils.showAlert(this, getResources().getString(R.string.error_add_update_address_title), address.getError());
					return;
				} else if(!TextUtils.isEmpty(address.getStatus()) && address.getStatus().equalsIgnoreCase("Failure")) {
					showErrorMessage(address.getMessage());
				}else {
					showAddresses(addresses);
				}
			} else if (data instanceof CJRPGTokenList) {
				CJRPGTokenList list = (CJRPGTokenList) data;
				// A token list with at least one entry goes on to handleWalletToken; an empty list
				// only alerts.
				if (list != null && list.getPGTokenList().size() > 0) {
					handleWalletToken(list);
				} else {
					AppUtils.showAlert(this, "", "Token list is empty");
				}

			} else if (data instanceof CJRShoppingCart) {
				handleCartData(data);
			} else if (data instanceof CJRRechargePayment) {
				// Reply to placeOrder.
				final CJRRechargePayment itemPrice = (CJRRechargePayment) data;
				progressBar.setVisibility(View.GONE);

				// On "SUCCESS", in any letter case, the payment activity is started with the
				// reply. orderInFlight stays true until onResume clears it.
				if (itemPrice.getStatus() != null
						&& (itemPrice.getStatus().equalsIgnoreCase("SUCCESS"))) {

					Intent intentShoppingCart = new Intent(
							AJRShoppingCart.this,
							AJRRechargePaymentActivity.class);
					intentShoppingCart.putExtra("Recharge_Payment_info",
							itemPrice);
					intentShoppingCart.putExtra("From", "Shopping_cart");
					intentShoppingCart.putExtra("current_server", currentServer);
					intentShoppingCart.putExtra("current_catalog", currentCatalog);
					startActivity(intentShoppingCart);
					dismissProgressDialog();
					ApsalarTracker.trackEvent("PageNavigation", 2);
				} else {
					// Any other status clears orderInFlight so the user can try again. Code 401 is
					// handled as an expired session; otherwise the reply's own error title and
					// message are shown, or a generic network alert when it has none.
					orderInFlight = false;
					dismissProgressDialog();
					if (itemPrice != null && itemPrice.getCode() == 401) {
						handleSessionExpired();
					} else if (itemPrice != null && itemPrice.getError() != null) {
						AppUtils.showAlert(AJRShoppingCart.this, itemPrice
								.getError().getTitle(), itemPrice.getError()
								.getMessage());
					} else {
						AppUtils.showAlert(AJRShoppingCart.this, getResources()
								.getString(R.string.network_error_heading),
								getResources()
										.getString(
												R.string.network_error_message));
					}
				}
			}
		}
	}

	/**
	 * A null message shows nothing.
	 */
	private void showErrorMessage(String msg) {
		if(msg != null) {
			AppUtils.showAlert(this, getResources().getString(R.string.error_get_address_title), msg);
		}
	}

	/**
	 * An error string takes precedence over a "Failure" status; only a reply with neither is shown
	 * as a list.
	 */
	private void handleAddresses(CJRAddresses addresses) {
		if(!TextUtils.isEmpty(addresses.getError())) {
			AppUtils.showAlert(this, getResources().getString(R.string.error_get_address_title), addresses.getError());
		} else if(!TextUtils.isEmpty(addresses.getStatus()) && addresses.getStatus().equalsIgnoreCase("Failure")) {
			showErrorMessage(addresses.getMessage());
		} else {
			showAddresses(addresses);
		}
	}
	/**
	 * Stores the list and hands it to the address fragment. When the address step is showing and
	 * the list is empty, the blank form opens and addressesAvailableFlag is cleared; otherwise the
	 * flag is set. If the fragment is not found the flag is left unchanged.
	 */
	public void showAddresses(CJRAddresses address) {
		addresses = address;
		addressFragment = (AddressListFragment) getSupportFragmentManager()
				.findFragmentByTag("fragment_address");

		if (addressFragment != null) {
			addressFragment.setData(addresses.getAddress());
			if (addressContainer.getVisibility() == View.VISIBLE
					&& addresses.getAddress().size() == 0) {
				// populate address form
				addressFragment.openAddressForm(false, null);
				addressesAvailableFlag = false;
			} else {
				addressesAvailableFlag = true;
			}
		}

		// The add-address row is given its click listener only here, so it does nothing until an
		// address list has been shown.
		addNewAddressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addressFragment.openAddressForm(false, null);
			}
		});
	}

	/**
	 * Failure path for requests that use this activity as error listener, such as the address
	 * list, address saves, wallet tokens and the offline cart retry. It always dismisses the
	 * progress dialog and clears orderInFlight before reporting the error.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		if (!isFinishing()) {
			ApsalarTracker.reportVolleyError(error);
			dismissProgressDialog();
			orderInFlight = false;
			if (!TextUtils.isEmpty(error.getMessage())
					&& (error.getMessage().equalsIgnoreCase("410") || error
							.getMessage().equalsIgnoreCase("401"))) {
				AppUtils.handleAuthError(AJRShoppingCart.this , error , AJRShoppingCart.class.getName() ,
                        null , false);
				
				
			} else if ((error.getMessage()) != null
					&& !AppUtils.handleVolleyError(this, error)) {

				if (error.getMessage() != null
						&& error.getMessage().equalsIgnoreCase("parsing_error")) {

					AppUtils.showParsingError(AJRShoppingCart.this,
							error.getUrl());

				} else {
					String errorMessage = getResources().getString(
							R.string.network_error_message)
							+ " " + error.getUrl();
					AppUtils.showAlert(AJRShoppingCart.this, getResources()
							.getString(R.string.network_error_heading),
							errorMessage);
				}

			}
		}
	}

	/**
	 * Writes shipping, discount and total as "Rs " plus AppUtils.formatPrice. The subtotal is the
	 * order total on the cart step and the final price without shipping on later steps. It also
	 * re-binds the checkout click listener to the cart details as they are at this call, so the
	 * button has no listener until this runs for the first time.
	 */
	private void updateCartTotals() {

		DecimalFormat decim = new DecimalFormat("0.00");
		final CJRCart cartInfo = cart.getCart();
		TextView subPrice = (TextView) findViewById(R.id.sub_total_price);
		TextView shippingPrice = (TextView) findViewById(R.id.shipping_price);
		TextView totalPrice = (TextView) findViewById(R.id.total_price);
		TextView discount = (TextView) findViewById(R.id.discount_price);
		shippingPrice
				.setText("Rs "
						+ AppUtils.formatPrice(cartInfo.getShippingCharges()));
		discount.setText("Rs "
				+ AppUtils.formatPrice(cartInfo.getPaytmDiscount()));

		if (cartContainer.getVisibility() == View.VISIBLE) {
			totalPrice.setText("Rs "
					+ AppUtils.formatPrice(cartInfo.getFinalPrice()));
			subPrice.setText("Rs "
					+ AppUtils.formatPrice(cartInfo.getOrderTotal()));
		} else {
			totalPrice.setText("Rs "
					+ AppUtils.formatPrice(cartInfo.getFinalPrice()));
			subPrice.setText("Rs "
					+ AppUtils.formatPrice(cartInfo.getFinalPriceExclShipping()));
		}

		checkoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ssoToken = CartPrefs.getSsoToken(AJRShoppingCart.this);
				// A cart error blocks checkout and shows its title, or "Cart Error" when there is
				// none. Without a non-empty SSO token the login screen opens instead of checkout.
				if (cartInfo.getError() == null) {
					if (ssoToken != null && ssoToken.length() > 0) {
						proceedToCheckout();
					} else {
						openLoginScreen(
								resources.getString(R.string.app_name),
								resources.getString(R.string.msg_please_login));
					}
				} else {
					String title = cartInfo.getErrorTitle();
					AppUtils.showAlert(AJRShoppingCart.this,
							(title == null ? "Cart Error" : title),
							cartInfo.getError());
					return;
				}
			}
		});
	}

	/**
	 * Adds the cart fragment only if none is registered under "fragment_cart". Its arguments carry
	 * the cart as it is at that moment; later changes reach it through setCart and updateCart.
	 */
	private void addCartFragment() {
		FragmentManager fTransaction = getSupportFragmentManager();
		cartFragment = (ShoppingCartFragment) fTransaction
				.findFragmentByTag("fragment_cart");
		if (cartFragment == null) {
			cartFragment = (ShoppingCartFragment) Fragment.instantiate(
					AJRShoppingCart.this, ShoppingCartFragment.class.getName());
			Bundle bundle = new Bundle();
			bundle.putSerializable("cart_item", cart);
			bundle.putSerializable("current_server", currentServer);
			bundle.putSerializable("current_catalog", currentCatalog);
			cartFragment.setArguments(bundle);
			fTransaction.beginTransaction()
					.add(R.id.fragment_container_cart, cartFragment, "fragment_cart")
					.commit();
		}
	}

	/**
	 * Passes the current server and catalog as arguments and registers the fragment under
	 * "fragment_address", where showAddresses and updateAddressInList look it up.
	 */
	private void addAddressFragment() {
		FragmentManager fTransaction = getSupportFragmentManager();
		addressFragment = (AddressListFragment) fTransaction
				.findFragmentByTag("fragment_address");
		if (addressFragment == null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("current_server", currentServer);
			bundle.putSerializable("current_catalog", currentCatalog);
			addressFragment = (AddressListFragment) Fragment.instantiate(
					AJRShoppingCart.this, AddressListFragment.class.getName(),
					bundle);
			fTransaction
					.beginTransaction()
					.add(R.id.fragment_container_address, addressFragment,
							"fragment_address").commit();
		}
	}

	/**
	 * Registered under "fragment_payment"; nothing else in this activity sends data to it.
	 */
	private void addPaymentFragment() {
		FragmentManager fTransaction = getSupportFragmentManager();
		paymentFragment = (PaymentFragment) fTransaction
				.findFragmentByTag("fragment_payment");
		if (paymentFragment == null) {
			paymentFragment = (PaymentFragment) Fragment.instantiate(
					AJRShoppingCart.this, PaymentFragment.class.getName());
			fTransaction
					.beginTransaction()
					.add(R.id.fragment_container_payment, paymentFragment,
							"fragment_payment").commit();
		}
	}

	@Override
	public void onFragmentReady(AbstractDataFragment dataFragment) {
	}

	/**
	 * The address fragment reports the chosen address here. It is remembered for onResume and sent
	 * to the server as the delivery address, which disables checkout until the reply arrives.
	 */
	@Override
	public void onDataReceived(IJRDataModel data) {
		if (data instanceof CJRAddress) {
			selectedAddress = (CJRAddress) data;
			setDeliveryAddress(selectedAddress);
			updateCartTotals();
		}
	}

	/**
	 * On the cart step there must be at least one item. A typed promo code is applied first with
	 * promoApplyFromCheckout set, and its success reply calls startShippingFlow; without a code
	 * the shipping flow starts at once. On the address step the cart views are hidden and the
	 * wallet token is requested, which leads to placeOrder.
	 */
	private void proceedToCheckout() {

		if (cartContainer.getVisibility() == View.VISIBLE) {
			// cart1 stays null when the reply holds no cart, so an empty or missing cart ends at
			// the alert below.
			CJRCart cart1 = null;
			if (cart.getCart() != null) {
				cart1 = cart.getCart();
			}

			if (cart1 != null && cart1.getCartItems() != null
					&& cart1.getCartItems().size() > 0) {
				if (TextUtils.isEmpty(promoCodeEdit.getText().toString())) {
					startShippingFlow();
				} else {
					promoApplyFromCheckout = true;
					applyPromo(promoCodeEdit.getText().toString());
				}
			} else {
				AppUtils.showAlert(AJRShoppingCart.this, "Cart Error",
						"Please add item to cart");
				return;
			}
		} else if (addressContainer.getVisibility() == View.VISIBLE) {

			promoCodeLayout.setVisibility(View.GONE);
			cartContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			fetchWalletToken();
			ApsalarTracker.trackEvent("EventClickButtonShippingPage", 1);
			ApsalarTracker.trackEvent("SelectShipping", 2);
		}
	}

	/**
	 * Carts that need shipping switch to the address step, relabel the totals and load the saved
	 * addresses. Carts that do not go straight to the wallet token and order placement.
	 */
	private void startShippingFlow() {
		if (needShipping) {

			ApsalarTracker.trackEvent("EventClickCartSelectShipping", 1);
			ApsalarTracker.trackEvent("SelectAddress", 2);
			setTitle("Select Delivery Address");
			subTotalLabel.setText("Order total");
			totalLabel.setText("Total payable");
			promoSuccessText.setVisibility(View.GONE);
			checkoutButton.setText(R.string.proceed_to_payment);

			promoCodeLayout.setVisibility(View.GONE);
			cartContainer.setVisibility(View.GONE);
			paymentContainer.setVisibility(View.GONE);
			addressContainer.setVisibility(View.VISIBLE);
			addNewAddressLayout.setVisibility(View.VISIBLE);
			deliverySeparator.setVisibility(View.VISIBLE);

			// The cart icon changes to its shipping-step image; handleBackNavigation sets the cart
			// image back.
			cartButton.setImageDrawable(getResources().getDrawable(
					R.drawable.cart_icon_in_shipping));
			shippingDetailsLayout.setVisibility(View.GONE);
			findViewById(R.id.promo_code_apply_layout)
					.setVisibility(View.GONE);
			findViewById(R.id.promocode_success_layout)
					.setVisibility(View.GONE);

			promoSuccessText.setVisibility(View.GONE);
			// Disabled until the address list reply reaches onDataModelResponse.
			checkoutButton.setEnabled(false);
			loadAddresses();
		} else {
			fetchWalletToken();
		}
	}

	/**
	 * With an SSO token the wallet token is requested with this activity as listener, and the
	 * token list reply goes to handleWalletToken through onDataModelResponse. Without one, a typed
	 * promo code is sent again with promoApplyFromCheckout set and the login screen opens.
	 */
	private void fetchWalletToken() {
		showProgressDialog(this, "Please wait...");
		String userToken = CartPrefs.getSsoToken(this);
		if (userToken != null) {
			// get login token and pass to wallet token API to get actual token
			CartPrefs.requestWalletToken(userToken, this, this, this);
		} else {
			if (!TextUtils.isEmpty(promoCodeEdit.getText().toString())) {
				promoApplyFromCheckout = true;
				applyPromo(promoCodeEdit.getText().toString());
			}
			openLoginScreen(resources.getString(R.string.app_name),
					resources.getString(R.string.msg_please_login));
		}
	}

	/**
	 * An empty wallet token from the list is handled as an expired session, and no order is
	 * placed.
	 */
	private void handleWalletToken(CJRPGTokenList list) {
		String walletSSOToken = CartPrefs.getWalletToken(list);
		AppUtils.log(logTag, ">>>>>walletSSOToken received");

		if (!TextUtils.isEmpty(walletSSOToken)) {
			placeOrder(walletSSOToken);
		} else {
			handleSessionExpired();
		}
	}

	/**
	 * Builds the place-order URL from the cart's own place-order URL and
	 * RequestParams.appendParams, then adds the token type, wallet token and client id. The added
	 * part starts with "&", so the URL from appendParams is expected to carry a query already. A
	 * null cart or a thrown exception shows the network alert.
	 */
	private void placeOrder(final String walletSSOToken) {
		progressBar.setVisibility(View.VISIBLE);
		PreferenceManager.getDefaultSharedPreferences(
				getBaseContext()).getString("sso_token=", "");
		try {
			String client_id = AppUtils.getClientId(this);
			if (cart != null && cart.getCart() != null) {
				String url = RequestParams.appendParams(cart.getCart().getPlaceOrderUrl(),
						getBaseContext());
				url = url + "&token_type=oauth&wallet_token=" + walletSSOToken
						+ "&client_id=" + client_id;

				if (!TextUtils.isEmpty(url)) {
					// While an order request is pending, another call queues nothing and leaves
					// the progress bar showing.
					if (!orderInFlight) {
						orderInFlight = true;
						RequestQueue queue = RequestQueues
								.getDefaultQueue(getApplicationContext());
						// The success reply goes to onDataModelResponse as a CJRRechargePayment;
						// failures go to the handler below, which clears orderInFlight.
						PincodeCheckRequest jRawObjectRequest = new PincodeCheckRequest(
								url, AJRShoppingCart.this,
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											final VolleyError error) {
										if (!isFinishing()) {
											ApsalarTracker
													.reportVolleyError(error);
											dismissProgressDialog();
											orderInFlight = false;
											if (!TextUtils
													.isEmpty(error.getMessage())
													&& (error.getMessage()
															.equalsIgnoreCase("410") || error
															.getMessage()
															.equalsIgnoreCase(
																	"401"))) {
												// Only this handler passes true as the last argument
												// to handleAuthError; the cart, promo and address
												// handlers pass false.
												AppUtils.handleAuthError(
														AJRShoppingCart.this , error ,
														AJRShoppingCart.class
																.getName() ,
														null , true);
												
											} else if ((error.getMessage()) != null
													&& !AppUtils
															.handleVolleyError(
																	AJRShoppingCart.this,
																	error)) {

												if (error.getMessage() != null
														&& error.getMessage()
																.equalsIgnoreCase(
																		"parsing_error")) {
													AppUtils.showParsingError(
															AJRShoppingCart.this,
															error.getUrl());

												} else {
													String errorMessage = getResources()
															.getString(
																	R.string.network_error_message)
															+ " "
															+ error.getUrl();
													AppUtils.showAlert(
															AJRShoppingCart.this,
															getResources()
																	.getString(
																			R.string.network_error_heading),
															errorMessage);
												}
											}
										}
									}
								}, new CJRRechargePayment());
						queue.add(jRawObjectRequest);
					}

				} else {
					progressBar.setVisibility(View.GONE);
					AppUtils.showAlert(AJRShoppingCart.this, getResources()
							.getString(R.string.network_error_heading),
							getResources().getString(
									R.string.network_error_message));
				}
			} else {
				progressBar.setVisibility(View.GONE);
				AppUtils.showAlert(AJRShoppingCart.this, getResources()
						.getString(R.string.network_error_heading),
						getResources().getString(
								R.string.network_error_message));
			}
		} catch (Exception e) {
			progressBar.setVisibility(View.GONE);
			AppUtils.showAlert(AJRShoppingCart.this, getResources().getString(
					R.string.network_error_heading),
					getResources().getString(R.string.network_error_message));
			e.printStackTrace();

		}
	}

	/**
	 * An expanded search view is collapsed first; only a second back press moves between steps.
	 */
	@Override
	public void onBackPressed() {
		if (searchView != null && !searchView.isIconified()) {
			searchView.setIconified(true);
		} else {
			handleBackNavigation();
		}
	}

	/**
	 * Moves back one step. Payment returns to the address step. The address step returns to the
	 * cart step, where labels, the promo row, shipping details and totals are rebuilt from the
	 * current cart, and the cart is reloaded if the last setaddress reply carried a cart error. On
	 * the cart step the activity finishes.
	 */
	private void handleBackNavigation() {

		if (paymentContainer.getVisibility() == View.VISIBLE) {
			checkoutButton.setText(R.string.proceed_to_payment);
			shippingDetailsLayout.setVisibility(View.VISIBLE);

			promoCodeLayout.setVisibility(View.GONE);
			cartContainer.setVisibility(View.GONE);
			paymentContainer.setVisibility(View.GONE);
			addressContainer.setVisibility(View.VISIBLE);
			cartButton.setImageDrawable(getResources().getDrawable(
					R.drawable.cart_icon_in_shipping));
		} else if (addressContainer.getVisibility() == View.VISIBLE) {
			setTitle("Your Cart is Ready");
			subTotalLabel.setText("Amount");
			totalLabel.setText("Order Total");
			checkoutButton.setEnabled(true);
			// Clears the chosen address so that a return to the address step starts with nothing
			// selected.
			addressFragment.clearSelection();
			if (CartPrefs.getSsoToken(this) != null) {
				checkoutButton.setText(R.string.select_shipping);
			} else {
				checkoutButton.setText(R.string.select_shipping_guest_user);
			}
			cartContainer.setVisibility(View.VISIBLE);
			promoCodeLayout.setVisibility(View.VISIBLE);
			paymentContainer.setVisibility(View.GONE);
			addressContainer.setVisibility(View.GONE);
			addNewAddressLayout.setVisibility(View.GONE);
			deliverySeparator.setVisibility(View.GONE);

			cartButton.setImageDrawable(getResources().getDrawable(
					R.drawable.shoppingcart_button));
			cartBottomLayout.setVisibility(View.VISIBLE);
			// A promo status of "success" hides the promo entry row and shows the promo text when
			// it is not blank; any other status shows the entry row again.
			if (cart.getCart().getPromoStatus() != null
					&& cart.getCart().getPromoStatus()
							.equalsIgnoreCase("success")) {
				if (cart.getCart().getPromoText() != null
						&& !cart.getCart().getPromoText().trim()
								.equalsIgnoreCase("")) {
					promoSuccessText.setText(cart.getCart().getPromoText());
					promoSuccessText.setVisibility(View.VISIBLE);
				}

				findViewById(R.id.promo_code_apply_layout).setVisibility(
						View.GONE);
				cartFragment.updatePromoStatus();
			} else {
				findViewById(R.id.promo_code_apply_layout).setVisibility(
						View.VISIBLE);
			}
			updateShippingDetails();
			updateCartTotals();
			if (shippingError) {
				refreshCart();
			}

		} else if (cartContainer.getVisibility() == View.VISIBLE) {
			super.onBackPressed();
			ApsalarTracker.trackEvent("PageNavigation", 2);
			finish();
		}
	}

	/**
	 * Hides the whole shipping block when the discount string is exactly "0" and the shipping
	 * charge parses to 0; otherwise each row is shown only when its value is non-zero. For
	 * example, discount "0" with charges "40" hides the discount row and shows "Rs 40".
	 */
	private void updateShippingDetails() {
		if (cart.getCart().getPaytmDiscount().equalsIgnoreCase("0")
				&& Integer.parseInt(cart.getCart().getShippingCharges()) == 0) {
			shippingDetailsLayout.setVisibility(View.GONE);
		} else {
			shippingDetailsLayout.setVisibility(View.VISIBLE);
			if (!cart.getCart().getPaytmDiscount().equalsIgnoreCase("0")) {
				findViewById(R.id.discount_layout).setVisibility(
						View.VISIBLE);
			} else {
				findViewById(R.id.discount_layout).setVisibility(View.GONE);
			}
			if (Integer.parseInt(cart.getCart().getShippingCharges()) != 0) {
				findViewById(R.id.shipping_layout).setVisibility(
						View.VISIBLE);
				TextView shippingPrice = (TextView) findViewById(R.id.shipping_price);
				shippingPrice.setText("Rs "
						+ cart.getCart().getShippingCharges());
			} else {
				findViewById(R.id.shipping_layout).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A new address from the address screen is placed at the top of the list and selected. After a
	 * successful login the checkout label is refreshed, and a typed promo code is sent with
	 * promoApplyFromCheckout set, so its success reply continues into the shipping flow now that a
	 * token exists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 7: address screen result
		if (requestCode == 7
				&& resultCode == RESULT_OK) {
			CJRAddress address = (CJRAddress) data
					.getSerializableExtra("new_address");
			if (address != null) {
				updateAddressInList(address);
			}
		}
		// 111: login screen result
		if (requestCode == 111
				&& resultCode == RESULT_OK) {
			if (CartPrefs.getSsoToken(this) != null) {
				checkoutButton.setText(R.string.select_shipping);
			} else {
				checkoutButton.setText(R.string.select_shipping_guest_user);
			}
			if (!TextUtils.isEmpty(promoCodeEdit.getText().toString())) {
				promoApplyFromCheckout = true;
				applyPromo(promoCodeEdit.getText().toString());
			}
		}
	}

	/**
	 * Posts action "cancelpromo" with the cart's current promo code, if one is set, to the cart
	 * URL. A "failure" reply only alerts and keeps the old cart. Success replaces the cart, shows
	 * the promo entry row again, refreshes the totals and shipping rows and confirms the removal.
	 * The promo field is cleared in every case.
	 */
	private void cancelPromo() {
		String url = ServerConfig.getInstance().getCartUrl();
		String cartId = CartPrefs.getCartId(this);
		if (cartId != null) {
			url = url + "/" + cartId;
		}
		url = appendDefaultParams(url);

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Content-Type", "application/json");
		JSONObject promoOb = new JSONObject();
		try {
			promoOb.put("action", "cancelpromo");
			if (cart != null && cart.getCart() != null
					&& cart.getCart().getPaytmPromocode() != null) {
				String promoCode = cart.getCart().getPaytmPromocode();
				promoOb.put("promocode", promoCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		progressBar.setVisibility(View.VISIBLE);
		CartAddRequest jRawObjectRequest = new CartAddRequest(url,
				new Response.Listener<IJRDataModel>() {
					@Override
					public void onResponse(IJRDataModel data) {
						if (!isFinishing()) {
							progressBar.setVisibility(View.GONE);
							checkoutButton.setEnabled(true);
							AppUtils.log(logTag,
									"promoOb post onResponse");
							CJRShoppingCart cancelResp = (CJRShoppingCart) data;
							promoCodeEdit.setText("");
							if (cancelResp.getStatus().getResult()
									.equalsIgnoreCase("failure")) {
								AppUtils.showAlert(
										AJRShoppingCart.this,
										cancelResp.getStatus().getMessage()
												.getTitle(),
										cancelResp.getStatus().getMessage()
												.getMessage());
								return;
							}
							cart = cancelResp;

							updateCartTotals();
							promoSuccessText.setVisibility(View.GONE);
							findViewById(R.id.promocode_success_layout)
									.setVisibility(View.GONE);
							findViewById(R.id.promo_code_apply_layout)
									.setVisibility(View.VISIBLE);

							cartFragment.setCart(cart);
							updateShippingDetails();

							// The stored item count and price are updated only when the returned
							// cart still has items.
							if (cart.getCart().getCartItems() != null
									&& cart.getCart().getCartItems().size() > 0) {
								CartPrefs.saveCartItemCount(AJRShoppingCart.this,
										cart.getCart().getCartItems().size());
								CartPrefs.saveCartPrice(
										AJRShoppingCart.this,
										cart.getCart()
												.getFinalPrice());
							}
							refreshActionBar();
							AppUtils.showAlert(
									AJRShoppingCart.this,
									getString(R.string.msg_promo_code_removed_heading),
									getString(R.string.msg_promo_code_removed_msg));
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isFinishing()) {
							ApsalarTracker.reportVolleyError(error);
							if (!TextUtils.isEmpty(error.getMessage())
									&& (error.getMessage()
											.equalsIgnoreCase("410") || error
											.getMessage().equalsIgnoreCase(
													"401"))) {
								AppUtils.handleAuthError(AJRShoppingCart.this , error , AJRShoppingCart.class.getName() ,
                                        null , false);
								
							} else if ((error.getMessage()) != null
									&& !AppUtils.handleVolleyError(
											AJRShoppingCart.this, error)) {

								if (error.getMessage() != null
										&& error.getMessage().equalsIgnoreCase(
												"parsing_error")) {

									AppUtils.showParsingError(
											AJRShoppingCart.this, error.getUrl());

								} else {
									String errorMessage = getResources()
											.getString(
													R.string.network_error_message)
											+ " " + error.getUrl();
									AppUtils.showAlert(
											AJRShoppingCart.this,
											getResources()
													.getString(
															R.string.network_error_heading),
											errorMessage);
								}
							}
							progressBar.setVisibility(View.GONE);
							AppUtils.log(logTag,
									"promoOb post ErrorListener");
							promoCodeEdit.setText("");
						}
					}
				}, new CJRShoppingCart(), null, headerMap,
				promoOb.toString(), Request.Method.POST);
		RequestQueue queue = RequestQueues.getDefaultQueue(getApplicationContext());
		queue.add(jRawObjectRequest);

	}

	/**
	 * Posts action "applypromo" with the code. A "failure" reply alerts unless its status code is
	 * 449, and returns in both cases without touching the cart. Any other reply replaces the cart.
	 * With promoApplyFromCheckout clear, the promo state, totals and stored count are redrawn.
	 * With it set, a successful promo without a cart error goes on to startShippingFlow when an
	 * SSO token exists.
	 */
	private void applyPromo(String promoCode) {
		hideKeyboard();
		String url = ServerConfig.getInstance().getCartUrl();
		String cartId = CartPrefs.getCartId(this);
		if (cartId != null) {
			url = url + "/" + cartId;
		}
		url = appendDefaultParams(url);

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Content-Type", "application/json");
		JSONObject promoOb = new JSONObject();
		try {
			promoOb.put("action", "applypromo");
			if (promoCode != null) {
				promoOb.put("promocode", promoCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		showProgressDialog(this, "please wait");
		CartAddRequest jRawObjectRequest = new CartAddRequest(url,
				new Response.Listener<IJRDataModel>() {
					@Override
					public void onResponse(IJRDataModel data) {
						if (!isFinishing()) {
							// The token is read as the reply arrives, so a login finished while
							// the request was pending still counts.
							String ssoToken = CartPrefs.getSsoToken(AJRShoppingCart.this);
							checkoutButton.setEnabled(true);

							dismissProgressDialog();
							AppUtils.log("MAS", "promoOb post onResponse");
							CJRShoppingCart payTmPromoResp = (CJRShoppingCart) data;

							if (payTmPromoResp != null
									&& payTmPromoResp.getStatus().getResult()
											.equalsIgnoreCase("failure")) {
								if(payTmPromoResp.getStatusCode() != 449) {
									AppUtils.showAlert(
											AJRShoppingCart.this, payTmPromoResp
													.getStatus().getMessage()
													.getTitle(), payTmPromoResp
													.getStatus().getMessage()
													.getMessage());
								}

								return;
							}

							// The cart is replaced even when the promo status is not "success";
							// only the promo row visibility depends on that status.
							cart = (CJRShoppingCart) data;

							cartFragment.setCart(cart);
							if (!promoApplyFromCheckout) {
								if (payTmPromoResp != null
										&& payTmPromoResp.getCart() != null
										&& payTmPromoResp
												.getCart()
												.getPromoStatus()
												.equalsIgnoreCase("success")) {

									promoCodeEdit.setText("");
									if (payTmPromoResp.getCart().getCartItems() != null
											&& payTmPromoResp.getCart()
													.getCartItems().size() > 0) {
										CartPrefs.saveCartItemCount(
												AJRShoppingCart.this,
												payTmPromoResp.getCart()
														.getCartItems().size());
										CartPrefs.saveCartPrice(
												AJRShoppingCart.this,
												payTmPromoResp.getCart()
														.getFinalPrice());
									}

									if (cart.getCart().getPromoStatus() != null
											&& cart.getCart().getPromoStatus()
													.equalsIgnoreCase("success")) {

										findViewById(R.id.promo_code_apply_layout)
												.setVisibility(View.GONE);

										if (cart.getCart().getPromoText() != null
												&& !cart.getCart()
														.getPromoText().trim()
														.equalsIgnoreCase("")) {
											promoSuccessText.setText(cart
													.getCart().getPromoText());
											promoSuccessText
													.setVisibility(View.VISIBLE);
										}

										cartFragment.updatePromoStatus();
										updateCartTotals();
										updateShippingDetails();
										CartPrefs.saveCartItemCount(AJRShoppingCart.this,
												cart.getCart().getCartItems().size());
										CartPrefs.saveCartPrice(AJRShoppingCart.this,
												cart.getCart().getFinalPrice());
										refreshActionBar();
									} else {
										findViewById(R.id.promo_code_apply_layout)
												.setVisibility(View.VISIBLE);

									}
								}
							} else {
								if (payTmPromoResp != null
										&& payTmPromoResp.getCart() != null
										&& payTmPromoResp
												.getCart()
												.getPromoStatus()
												.equalsIgnoreCase("success")) {

									promoCodeEdit.setText("");
									if (payTmPromoResp.getCart().getError() == null) {
										if (ssoToken != null
												&& ssoToken.length() > 0) {
											startShippingFlow();
										}
									} else {
										// A cart error in the promo reply stops checkout and shows
										// its title, or "Cart Error" when there is none.
										String title = payTmPromoResp.getCart()
												.getErrorTitle();
										AppUtils.showAlert(
												AJRShoppingCart.this,
												(title == null ? "Cart Error"
														: title),
												payTmPromoResp.getCart()
														.getError());
										return;
									}
								}
							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isFinishing()) {
							ApsalarTracker.reportVolleyError(error);
							if (!TextUtils.isEmpty(error.getMessage())
									&& (error.getMessage()
											.equalsIgnoreCase("410") || error
											.getMessage().equalsIgnoreCase(
													"401"))) {
								AppUtils.handleAuthError(AJRShoppingCart.this , error , AJRShoppingCart.class.getName() ,
                                        null , false);
								
							}
							// This 449 check is a separate if, not an else-if, so a "410" or "401"
							// message goes to the auth handler and then also through the else-if
							// chain below. A "449" message opens the login screen and skips the
							// generic alerts.
							if (!TextUtils.isEmpty(error.getMessage())
									&& (error.getMessage().equalsIgnoreCase(
											"449"))) {
								openLoginScreen("", error.getAlertMessage());
							} else if ((error.getMessage()) != null
									&& !AppUtils.handleVolleyError(
											AJRShoppingCart.this, error)) {

								if (error.getMessage() != null
										&& error.getMessage().equalsIgnoreCase(
												"parsing_error")) {

									AppUtils.showParsingError(
											AJRShoppingCart.this, error.getUrl());

								} else {
									String errorMessage = getResources()
											.getString(
													R.string.network_error_message)
											+ " " + error.getUrl();
									AppUtils.showAlert(
											AJRShoppingCart.this,
											getResources()
													.getString(
															R.string.network_error_heading),
											errorMessage);
								}
							}
							dismissProgressDialog();
							AppUtils.log(logTag,
									"promoOb post ErrorListener");
						}
					}
				}, new CJRShoppingCart(), null, headerMap,
				promoOb.toString(), Request.Method.POST);
		RequestQueue queue = RequestQueues.getDefaultQueue(getApplicationContext());
		queue.add(jRawObjectRequest);

	}

	/**
	 * Hides the soft keyboard that the promo field opened.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(promoCodeEdit.getWindowToken(), 0);
	}

	/**
	 * Opens the login screen for a result with request code 111, which onActivityResult handles.
	 * The title and message are not put into the intent.
	 */
	private void openLoginScreen(String title, String message) {
		Intent loginScreen = new Intent(getBaseContext(),
				AJRAuthActivity.class);
		loginScreen.putExtra("parent_activity", AJRShoppingCart.class.getName());
		loginScreen.putExtra("current_server", currentServer);
		loginScreen.putExtra ("current_catalog", currentCatalog);
		loginScreen.putExtra("set_result_required", true);
		startActivityForResult(loginScreen, 111);
		ApsalarTracker.trackEvent("PageNavigation", 2);
	}

	/**
	 * Posts a change to one cart item rather than a promo. Operation 112 sends action "remove"
	 * with quantity "1", and any other operation sends "update" with the given quantity. For
	 * product "P", operation 111 and quantity "2" the body is
	 * {"action":"update","object":{"quantity":"2","product_id":"P"}}. The promo code is used only
	 * while a push product is pending.
	 */
	@Override
	public void applyPromo(String productId, int operation,
			String newItemQuantityIndex, final String promoCode) {

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Content-Type", "application/json");
		JSONObject jsonmain = new JSONObject();
		JSONObject jsonsub = new JSONObject();
		try {
			if (operation == 112) {
				jsonmain.put("action", "remove");
				jsonsub.put("quantity", "1");

			} else {

				jsonmain.put("action", "update");
				jsonsub.put("quantity", newItemQuantityIndex);
			}
			jsonsub.put("product_id", productId);
			jsonmain.put("object", jsonsub);

		} catch (Exception e) {
			e.printStackTrace();
		}

		AppUtils.log(logTag, "input params " + jsonmain.toString());

		String baseUrl1 = ServerConfig.getInstance().getCartUrl();

		String session_id = CartPrefs.getCartId(this);

		if (session_id != null) {
			baseUrl1 = baseUrl1 + "/" + session_id;
		}
		baseUrl1 = appendDefaultParams(baseUrl1);

		AppUtils.log(logTag, "url " + baseUrl1);
		// Shows the small update spinner; every reply and failure below hides it.
		findViewById(R.id.update_progress_bar).setVisibility(View.VISIBLE);
		// Show progress bar
		CartAddRequest jRawObjectRequest = new CartAddRequest(baseUrl1,
				new Response.Listener<IJRDataModel>() {
					@Override
					public void onResponse(IJRDataModel data) {
						if (!isFinishing()) {
							// A normal reply updates the cart in place. A reply while a push
							// product is pending is treated as a full cart load instead.
							if (!pushProductPending) {
								findViewById(R.id.update_progress_bar)
										.setVisibility(View.GONE);
								checkoutButton.setEnabled(true);
								if (data instanceof CJRShoppingCart) {
									CJRShoppingCart responseCart = (CJRShoppingCart) data;
									if (responseCart.getStatus().getResult()
											.equalsIgnoreCase("success")) {
										if (cartFragment != null) {
											// A removal replaces the fragment's whole cart; a
											// quantity update goes through updateCart with true.
											if (operation == 112) {// if its delete
												cartFragment.setCart(responseCart);
											} else {
												cartFragment.updateCart(responseCart,
														true);
											}
											cart = responseCart;
											CJRCart cartInfo = cart.getCart();
											// needShipping is refreshed from each accepted cart so
											// startShippingFlow follows the current items.
											needShipping = cartInfo.getNeedShipping();
											updateCartTotals();

											if (cartInfo.getCartItems() != null
													&& cartInfo.getCartItems().size() > 0) {
												CartPrefs.saveCartItemCount(AJRShoppingCart.this,
														cartInfo.getCartItems().size());
												CartPrefs.saveCartPrice(AJRShoppingCart.this,
														cartInfo.getFinalPrice());

												if (cart.getCart().getPromoStatus() != null
														&& cart.getCart()
																.getPromoStatus()
																.equalsIgnoreCase(
																		"success")) {
													findViewById(
															R.id.promo_code_apply_layout)
															.setVisibility(
																	View.GONE);
													if (cart.getCart()
															.getPromoText() != null
															&& !cart.getCart()
																	.getPromoText()
																	.trim()
																	.equalsIgnoreCase(
																			"")) {
														promoSuccessText
																.setText(cart
																		.getCart()
																		.getPromoText());
														promoSuccessText
																.setVisibility(View.VISIBLE);
													}

													cartFragment
															.updatePromoStatus();
												} else {
													findViewById(
															R.id.promo_code_apply_layout)
															.setVisibility(
																	View.VISIBLE);
												}

											} else {
												// The last item has gone: the stored count and price
												// drop to zero and the totals bar is hidden.
												findViewById(
														R.id.promocode_success_layout)
														.setVisibility(View.GONE);
												CartPrefs.saveCartItemCount(
														AJRShoppingCart.this, 0);
												CartPrefs.saveCartPrice(
														AJRShoppingCart.this, "0");
												cartBottomLayout
														.setVisibility(View.GONE);
												if (cartContainer.getVisibility() == View.VISIBLE) {
													findViewById(R.id.no_cart_data)
															.setVisibility(
																	View.VISIBLE);
												}

											}

											if (operation == 112) {// if its delete
												AppUtils.log(logTag,
														"item has been removed");
											} else {
												AppUtils.log(logTag,
														"item has been updated");
											}
											if (cartContainer.getVisibility() == View.VISIBLE) {
												// A signed-in user whose cart needs no shipping sees
												// "Proceed", since checkout will skip the address
												// step.
												if (CartPrefs
														.getSsoToken(AJRShoppingCart.this) != null && !needShipping) {
													checkoutButton.setText("Proceed");
												}
											}
										}
										refreshActionBar();
									} else {
										AppUtils.showAlert(
												AJRShoppingCart.this, responseCart
														.getStatus().getMessage()
														.getTitle(), responseCart
														.getStatus().getMessage()
														.getMessage());

									}
								}
							} else {
								// The push product is now in the cart. The flag is cleared first
								// so later updates take the normal path, then the reply is shown
								// and the push promo code, if any, is applied.
								pushProductPending = false;
								handleCartData(data);
								if (promoCode != null) {
									applyPromo(promoCode);
								}
							}

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError error) {
						if (!isFinishing()) {
							ApsalarTracker.reportVolleyError(error);
							if (!TextUtils.isEmpty(error.getMessage())
									&& (error.getMessage()
											.equalsIgnoreCase("410") || error
											.getMessage().equalsIgnoreCase(
													"401"))) {
								AppUtils.handleAuthError(AJRShoppingCart.this , error , AJRShoppingCart.class.getName() ,
                                        null , false);
								
							} else if ((error.getMessage()) != null
									&& !AppUtils.handleVolleyError(
											AJRShoppingCart.this, error)) {
								if (error.getMessage() != null
										&& error.getMessage().equalsIgnoreCase(
												"parsing_error")) {

									AppUtils.showParsingError(
											AJRShoppingCart.this, error.getUrl());

								} else {
									String errorMessage = getResources()
											.getString(
													R.string.network_error_message)
											+ " " + error.getUrl();
									AppUtils.showAlert(
											AJRShoppingCart.this,
											getResources()
													.getString(
															R.string.network_error_heading),
											errorMessage);
								}
							}

							findViewById(R.id.update_progress_bar)
									.setVisibility(View.GONE);
							AppUtils.log(logTag,
									"post remove cart ErrorListener");
							// If the push product request fails, the flag is cleared and the cart
							// is loaded the usual way so the screen is not left empty.
							if (pushProductPending) {
								pushProductPending = false;
								refreshCart();
							}
						}
					}
				}, new CJRShoppingCart(), null, headerMap,
				jsonmain.toString(), Request.Method.POST);
		RequestQueue queue = RequestQueues.getDefaultQueue(getApplicationContext());

		queue.add(jRawObjectRequest);

	}

	/**
	 * Shows a cart reply. A "failure" status alerts and keeps the old cart. Otherwise the cart is
	 * stored and saved count, price, totals, promo row and shipping details are redrawn, with the
	 * empty-cart state when there are no items. Any exception shows the generic network alert.
	 */
	private void handleCartData(IJRDataModel data) {
		try {
			findViewById(R.id.update_progress_bar).setVisibility(View.GONE);
			if (!isFinishing()) {
				// On the address step the button follows addressesAvailableFlag at first, but the
				// branch further down disables it again whenever a cart is shown there.
				if(addressContainer.getVisibility() == View.VISIBLE) {
					if(addressesAvailableFlag ) {
						checkoutButton.setEnabled(true);
					} else {
						checkoutButton.setEnabled(false);
					}
				}

				if (data instanceof CJRShoppingCart) {
					CJRShoppingCart responseCart = (CJRShoppingCart) data;

					if (responseCart != null && responseCart.getStatus() != null 
							&& responseCart.getStatus()
							.getResult().equalsIgnoreCase("failure")) {
						AppUtils.showAlert(AJRShoppingCart.this,
								responseCart.getStatus().getMessage()
										.getTitle(), responseCart
										.getStatus().getMessage()
										.getMessage());

					} else {
						RelativeLayout notFoundBar = (RelativeLayout) findViewById(R.id.progress_bar_lyt);
						notFoundBar.setVisibility(View.GONE);

						cart = (CJRShoppingCart) data;
						if (proceedPending) {
							proceedToCheckout();
						} else {

							if (cart != null) {

								if (cart != null && cart.getCart() != null 
										&& cart.getCart().getCartItems() != null 
										&& cart.getCart().getCartItems().size() > 0) {
									CartPrefs.saveCartItemCount(this, cart.getCart().getCartItems().size());
									CartPrefs.saveCartPrice(this, cart.getCart().getFinalPrice());
									refreshActionBar();
									final CJRCart cartInfo = cart.getCart();
									this.needShipping = cartInfo.getNeedShipping();
									updateCartTotals();
									if (cartFragment != null) {
										cartFragment.setCart(cart);
									}
									if (cartContainer.getVisibility() == View.VISIBLE) {
										if (CartPrefs.getSsoToken(this) != null && !needShipping) {
											checkoutButton.setText("Proceed");
										}
									}
									// Runs after the setCart call above, so on the first cart with
									// items the fragment is created with that cart in its
									// arguments.
									addCartFragment();
									findViewById(R.id.no_cart_data).setVisibility(View.GONE);
								} else {
									// update cart adapter with empty data
									if (cartFragment != null) {
										cartFragment.setCart(cart);
									}
									if (cartContainer.getVisibility() == View.VISIBLE) {
										findViewById(R.id.no_cart_data).setVisibility(View.VISIBLE);
									}
									cartBottomLayout.setVisibility(View.GONE);
									CartPrefs.saveCartItemCount(AJRShoppingCart.this, 0);
									CartPrefs.saveCartPrice(AJRShoppingCart.this, "0");
									refreshActionBar();
								}
								if (cart.getCart().getPromoStatus() != null
										&& cart.getCart().getPromoStatus().equalsIgnoreCase("success")) {
									if (cart.getCart().getPromoText() != null
											&& !cart.getCart().getPromoText().trim()
													.equalsIgnoreCase("")) {
										promoSuccessText.setText(cart.getCart()
												.getPromoText());
										promoSuccessText.setVisibility(View.VISIBLE);
									}
									findViewById(R.id.promo_code_apply_layout)
											.setVisibility(View.GONE);
								} else {
									if (cartContainer.getVisibility() == View.VISIBLE) {
										findViewById(R.id.promo_code_apply_layout)
												.setVisibility(View.VISIBLE);
									}
								}
								if (cartContainer.getVisibility() == View.VISIBLE) {
									updateShippingDetails();
								} else {
									// On later steps the promo text is hidden; on the address step
									// checkout stays disabled until a setaddress reply enables it
									// again.
									promoSuccessText.setVisibility(View.GONE);
									if(addressContainer.getVisibility() == View.VISIBLE) {
										checkoutButton.setEnabled(false);
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			AppUtils.showAlert(this, getResources().getString(
					R.string.network_error_heading), getResources().getString(
					R.string.network_error_message));
			e.printStackTrace();
		}
	}

	/**
	 * Moves the address to the head of the list, removing an equal entry first so it is not listed
	 * twice, then hands the list to the fragment and selects it. Equality is decided by
	 * CJRAddress.
	 */
	private void updateAddressInList(CJRAddress address) {
		FragmentManager fTransaction = getSupportFragmentManager();
		CJRAddressList list = addresses.getAddress();
		if (list.contains(address)) {
			list.remove(address);
		}
		list.add(0, address);
		addressFragment = (AddressListFragment) fTransaction
				.findFragmentByTag("fragment_address");
		if (addressFragment != null) {
			addressFragment.setData(list);
			addressFragment.selectAddress(address);
			addressesAvailableFlag = true;
		}
	}

	/**
	 * Requests the saved addresses with the auth headers from CartPrefs; the CJRAddresses reply
	 * reaches handleAddresses through onDataModelResponse.
	 */
	private void loadAddresses() {

		if(progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
		}
		String requestUrl = ServerConfig.getInstance().getAddressUrl();
		CartPrefs.getCartId(this);
		Map<String, String> headerMap = CartPrefs.getAuthHeaders(this);

		PincodeCheckRequest jRawObjectRequest = new PincodeCheckRequest(
				requestUrl, this, this, new CJRAddresses() , headerMap);
		RequestQueue queue = RequestQueues.getDefaultQueue(getApplicationContext());
		queue.add(jRawObjectRequest);
	}

	/**
	 * Sends the address as JSON with its isDeleted flag, using CartPrefs.REQUEST_METHOD; blank
	 * address lines are left out. The address is removed from the local list as soon as the
	 * request is queued, and the CJRAddress reply redraws that local list.
	 */
	@Override
	public void onAddressSelected(CJRAddress address, boolean isAdderessDeleted) {
		if(progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
		}
		String requestUrl = ServerConfig.getInstance().getAddressUrl();
		CartPrefs.getCartId(this);
		
		Map<String, String> headerMap = CartPrefs.getAuthHeaders(this);
		
		JSONObject js = new JSONObject();
		try {
			js.put("id", address.getId());
			js.put("name", address.getName());
			if(!TextUtils.isEmpty(address.getAddress1())) {
				js.put("address1", address.getAddress1());
			}
			
			if(!TextUtils.isEmpty(address.getAddress2())) {
				js.put("address2", address.getAddress2());
			}
			
			js.put("city", address.getCity());
			js.put("state", address.getState());
			js.put("pin", address.getPin());
			js.put("mobile", address.getMobile());
			js.put("isDeleted" , isAdderessDeleted);
			
		}catch(Exception e) {
			e.printStackTrace();
		}
				
		CartAddRequest request = new CartAddRequest(requestUrl, this, this,
				new CJRAddress(), null, headerMap, js.toString() , CartPrefs.REQUEST_METHOD);
		RequestQueue queue = RequestQueues.getDefaultQueue(getApplicationContext());
		queue.add(request);
		addresses.getAddress().remove(address);
	}

	/**
	 * Posts action "setaddress" with the chosen address. Each call increments addressRequestCount
	 * and each reply decrements it, so checkout is enabled only when no later request is still
	 * pending. For example, two quick picks give a count of 2; the first success leaves 1 with the
	 * button disabled, and the second success brings it to 0 and enables it.
	 */
	private void setDeliveryAddress(CJRAddress address) {
		addressRequestCount++;
		checkoutButton.setEnabled(false);
		showProgressDialog(this, "please wait");
		ApsalarTracker.trackEvent("EventClickCartSelectDeliveryAddress", 1);
		ApsalarTracker.trackEvent("ShippingProceed", 2);
		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Content-Type", "application/json");
		String baseUrl2 = ServerConfig.getInstance().getCartUrl();
		String session_id = CartPrefs.getCartId(this);
		if (session_id != null) {
			baseUrl2 = baseUrl2 + "/" + session_id;
		}
		baseUrl2 = appendDefaultParams(baseUrl2);
		JSONObject js = new JSONObject();
		try {
			js.put("action", "setaddress");
			JSONObject address1 = new JSONObject();
			address1.put("name", address.getName());
			address1.put("city", address.getCity());
			address1.put("state", address.getState());
			address1.put("pin", address.getPin());
			address1.put("mobile", address.getMobile());
			address1.put("address1", address.getAddress1());
			address1.put("address2", address.getAddress2());
			js.put("address", address1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		AppUtils.log(logTag, baseUrl2);
		AppUtils.log(logTag, js.toString());

		CartAddRequest jRawObjectRequest = new CartAddRequest(baseUrl2,
				new Response.Listener<IJRDataModel>() {
					@Override
					public void onResponse(IJRDataModel data) {
						addressRequestCount--;
						if (!isFinishing()) {
							dismissProgressDialog();
							CJRShoppingCart shoppingcart = (CJRShoppingCart) data;
							if (shoppingcart.getStatus().getResult()
									.equalsIgnoreCase("success")) {
								cart = (CJRShoppingCart) data;
								cartBottomLayout.setVisibility(View.VISIBLE);
								updateCartTotals();
								// A success reply re-enables checkout only when no other
								// setaddress request is still pending.
								if(addressRequestCount == 0) {
									checkoutButton.setEnabled(true);
								}
								
								if (addressContainer.getVisibility() == View.VISIBLE) {
									findViewById(R.id.discount_layout)
											.setVisibility(View.GONE);
									findViewById(R.id.shipping_layout)
											.setVisibility(View.VISIBLE);
									shippingDetailsLayout
											.setVisibility(View.VISIBLE);
									// On the address step a shipping charge of 0 is shown as
									// "Free" and any other value as "Rs " plus the charge.
									if (Integer
											.parseInt(cart.getCart()
													.getShippingCharges()) == 0) {
										TextView shippingPrice = (TextView) findViewById(R.id.shipping_price);
										shippingPrice.setText("Free");
									} else {
										TextView shippingPrice = (TextView) findViewById(R.id.shipping_price);
										shippingPrice.setText("Rs "
												+ cart.getCart()
														.getShippingCharges());
									}
									// A cart error here sets shippingError, so going back to the
									// cart step reloads the cart.
									if(cart.getCart().getError() != null) {
										shippingError = true;
									} else {
										shippingError = false;
									}
								}
							} else {
								AppUtils.showAlert(
										AJRShoppingCart.this,
										getResources()
												.getString(
														R.string.select_shipping_address_error_title),
										getResources()
												.getString(
														R.string.select_shipping_address_error_message));

							}
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(final VolleyError error) {
						// A failed setaddress also decrements the counter but always leaves
						// checkout disabled, even if another request succeeds later.
						addressRequestCount--;
						if (!isFinishing()) {
							checkoutButton.setEnabled(false);
							dismissProgressDialog();
							ApsalarTracker.reportVolleyError(error);
							if (!TextUtils.isEmpty(error.getMessage())
									&& (error.getMessage()
											.equalsIgnoreCase("410") || error
											.getMessage().equalsIgnoreCase(
													"401"))) {
								AppUtils.handleAuthError(AJRShoppingCart.this , error , AJRShoppingCart.class.getName() ,
                                        null , false);
								
							} else if ((error.getMessage()) != null
									&& !AppUtils.handleVolleyError(
											AJRShoppingCart.this, error)) {

								AppUtils.showAlert(AJRShoppingCart.this,
										getResources()
												.getString(
														R.string.select_shipping_address_error_title),
										getResources()
												.getString(
														R.string.select_shipping_address_error_message));
							}
							progressBar.setVisibility(View.GONE);
						}
					}
				}, new CJRShoppingCart(), null, headerMap,
				js.toString(), Request.Method.POST);
		RequestQueue queue = RequestQueues.getDefaultQueue(getApplicationContext());
		queue.add(jRawObjectRequest);

	}

	@Override
	public void onSearchQuery(String search) {
		// The query is appended to the search base URL as typed and opened as a search screen.
		String baseUrl = ServerConfig.getInstance().getSearchUrl();
		String searchUrl = baseUrl + search;
		CJRSearch searchLand = new CJRSearch();
		searchLand.setSearchUrl(searchUrl);
		searchLand.setSearcKey(search);
		launchScreen("search", searchLand, null, 0, null, false,
				"search");

	}

	/**
	 * Hides the cart, search and home icons every time the menu is prepared, so the cart icon
	 * enabled in onCreate does not appear here.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		setCartIconVisible(false);
		setSearchIconVisible(false);
		setHomeIconVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onAddressSelected(CJRAddress addressBean) {
	}

	/**
	 * Removal requested by the cart fragment goes through cancelPromo.
	 */
	@Override
	public void removePromo() {
		cancelPromo();
	}

	@Override
	public void onError(String message) {

	}

	public void onEmptyCallback() {

	}

	/**
	 * Adds the push product with operation 111, which takes the "update" branch. A blank or
	 * missing quantity falls back to "1", and the push promo code is kept until that reply
	 * arrives.
	 */
	private void openPushProduct(CJRHomePageItem itemBean) {
		if (itemBean != null) {
			String quantity = itemBean.getPushQuantity();
			if (quantity != null
					&& !quantity.trim().equalsIgnoreCase("")) {
				applyPromo(itemBean.getPushProductId(), 111,
						quantity, itemBean.getPushPromoCode());
			} else {
				applyPromo(itemBean.getPushProductId(), 111,
						"1", itemBean.getPushPromoCode());
			}
		}
	}

}
