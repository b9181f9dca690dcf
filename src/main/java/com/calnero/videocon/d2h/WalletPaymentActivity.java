/*
 * Base for payment screens that pay from the wallet. A subclass fills rechargeCart and optionally
 * cashWallet, then calls fetchWalletToken. The token list returns through onDataModelResponse to
 * handleTokenList, which either sends the user to sign in or calls setProductId. setProductId
 * posts the first cart item as JSON to the checkout URL with the wallet token and client id. The
 * resulting CJRRechargePayment returns to onDataModelResponse, which opens the payment result
 * screen on SUCCESS or shows the server's error.
 */
package com.calnero.videocon.d2h;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.calnero.paytm.common.entity.CJRPGTokenList;
import net.calnero.paytm.common.entity.CJRRechargeCart;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.recharge.CJRRechargePayment;
import net.calnero.paytm.common.entity.shopping.CJRCart;
import net.calnero.paytm.common.entity.shopping.CJRCartProduct;
import net.calnero.paytm.common.entity.wallet.CJRCashWallet;
import net.calnero.paytm.common.http.CartAddRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Classes that make payments using wallet or combinations of wallet and other
 * paytments modes can use this as base for accessing
 * 
 * 
 */
public abstract class WalletPaymentActivity extends BaseActivity {

	/**
	 * Must hold a cart with at least one item before the token arrives, because setProductId reads
	 * item 0 outside its try block.
	 */
	protected CJRRechargeCart rechargeCart;
	protected boolean paymentPending;
	/**
	 * When set, its amount decides whether withdraw=1 is added to the checkout URL.
	 */
	protected CJRCashWallet cashWallet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSearchQuery(String searchQuery) {
		/** Do Nothing **/
	}

	@Override
	public void onDataModelResponse(IJRDataModel data) {
		super.onDataModelResponse(data);
		// The progress dialog shown by fetchWalletToken is dismissed here, when the payment
		// response arrives. The status match ignores case, so "success" also counts.
		if (data instanceof CJRRechargePayment) {
			CJRRechargePayment rechargePayment = (CJRRechargePayment) data;
			dismissProgressDialog();
			if (rechargePayment.getStatus() != null
					&& rechargePayment.getStatus().equalsIgnoreCase("SUCCESS")) {

				Intent rechargePayIntent = new Intent(
						WalletPaymentActivity.this,
						AJRRechargePaymentActivity.class);
				rechargePayIntent.putExtra("Recharge_Payment_info",
						rechargePayment);
				rechargePayIntent.putExtra("From", "Recharge");
				rechargePayIntent.putExtra("current_server", currentServer);
				rechargePayIntent.putExtra("current_catalog", currentCatalog);
				startActivity(rechargePayIntent);

			} else {
				// If the response carries no error object, nothing is shown after the dialog
				// closes.
				if (rechargePayment != null && rechargePayment.getError() != null) {
					AppUtils.showAlert(WalletPaymentActivity.this,
							rechargePayment.getError().getTitle(), rechargePayment
									.getError().getMessage());
				}
			}

		} else if (data instanceof CJRPGTokenList) {
			CJRPGTokenList tokenList = (CJRPGTokenList) data;
			handleTokenList(tokenList);
		}
	}

	/**
	 * Translate the error codes into messages
	 * 
	 * @param errorMessage
	 * @return
	 */
	protected String translateErrorCode(String errorMessage) {

		// Codes are tested with contains, in the order written, and the first match wins. For
		// example, "Failed: GE_1001" becomes the session-timed-out string. A non-null message with
		// no known code is returned unchanged. A null message, or a missing string resource, gives
		// the generic network error text.
		if (errorMessage != null) {

			try {

				if (errorMessage.contains("GE_1027")) {

					errorMessage = getResources().getString(
							R.string.user_doesnt_exist);

				} else if (errorMessage.contains("GE_1025")) {

					errorMessage = getResources()
							.getString(
									R.string.user_doesnt_exist_sent_wallet_create_invitation);

				} else if (errorMessage.contains("GE_0001")) {

					errorMessage = getResources().getString(
							R.string.unknown_error);

				} else if (errorMessage.contains("GE_1001")) {

					errorMessage = getResources().getString(
							R.string.session_timed_out);

				} else if (errorMessage.contains("GE_1002")) {

					errorMessage = getResources().getString(
							R.string.user_not_authorized);

				} else if (errorMessage.contains("GE_1003")) {

					errorMessage = getResources().getString(
							R.string.invalid_user_id);

				} else if (errorMessage.contains("GE_1004")) {

					errorMessage = getResources().getString(
							R.string.unable_to_perform_database_operation);

				} else if (errorMessage.contains("GE_1005")) {

					errorMessage = getResources().getString(
							R.string.user_identity_cannot_be_established);

				} else if (errorMessage.contains("GE_1006")) {

					errorMessage = getResources().getString(
							R.string.object_could_not_be_found);

				} else if (errorMessage.contains("GE_1019")) {

					errorMessage = getResources().getString(
							R.string.unable_to_fetch_wallet_balance);

				} else if (errorMessage.contains("GE_1023")) {

					errorMessage = getResources().getString(
							R.string.no_corresponding_wallet_entry);

				} else if (errorMessage.contains("AM_1001")) {

					errorMessage = getResources().getString(
							R.string.could_not_complete_request);

				} else if (errorMessage.contains("AM_1002")) {

					errorMessage = getResources().getString(
							R.string.invalid_request);

				}

				return errorMessage;

			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}

		errorMessage = getResources().getString(
				R.string.network_error_message);

		return errorMessage;

	}

	/**
	 * Fetch the wallet token
	 */
	protected void fetchWalletToken() {
		// Reads the same "sso_token=" key that PaytmCashActivity uses, defaulting to an empty
		// string.
		String ssoToken = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("sso_token=", "");
		if (!TextUtils.isEmpty(ssoToken)) {
			showProgressDialog(this, "Please wait...");
			// The token list comes back through onDataModelResponse to handleTokenList.
			CartPrefs.requestWalletToken(ssoToken, this, this, this);
		} else {
			dismissProgressDialog();
		}

	}

	/**
	 * An empty wallet token means the session is no longer usable. The stored SSO token is
	 * cleared, which putString with null does as a removal, and the sign-in screen is started for
	 * a result with request code 3.
	 */
	private void handleTokenList(CJRPGTokenList tokenList) {
		String pgToken = CartPrefs.getWalletToken(tokenList);

		if (!TextUtils.isEmpty(pgToken)) {
			setProductId(pgToken);
		} else {
			Intent signinIntent = new Intent(this, AJRAuthActivity.class);
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("sso_token=", null);
			editor.commit();
			signinIntent.putExtra("current_server", currentServer);
			signinIntent.putExtra("current_catalog", currentCatalog);
			startActivityForResult(signinIntent, 3);

		}

	}

	/**
	 * Posts the cart to the checkout URL together with the wallet token.
	 * 
	 * @param pgToken
	 */

	private void setProductId(String pgToken) {

		CJRCart cart = rechargeCart.getCart();
		CJRCartProduct cartItem = rechargeCart.getCart()
				.getCartItems().get(0);

		// Builds a body of the form {"cart_items":[{"product_id":…,"qty":…,"configuration":{…}}]},
		// with every configuration value turned into a string. A null configuration map gives an
		// empty object.
		JSONObject cartObject = new JSONObject();
		JSONArray cartItemsArray = new JSONArray();
		JSONObject cartProductObject = new JSONObject();
		try {

			cartProductObject.put("product_id", cartItem.getProductId());
			cartProductObject.put("qty", cartItem.getQuantity());

			Map<String, String> configarationList = cartItem
					.getConfigurationList();

			JSONObject configuration = new JSONObject();
			if (configarationList != null) {

				Iterator<String> itr = configarationList.keySet().iterator();

				while (itr.hasNext()) {
					String key = itr.next();
					configuration.put(key,
							configarationList.get(key).toString());
				}

			}

			cartProductObject.put("configuration", configuration);
			cartItemsArray.put(cartProductObject);
			cartObject.put("cart_items", cartItemsArray);

		} catch (Exception e) {
			// A JSON failure closes the progress dialog and sends nothing.
			e.printStackTrace();
			dismissProgressDialog();
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("Content-Type", "application/json");

		String url = ServerConfig.getInstance().getCartCheckoutUrl();
		url = AppUtils.addDefaultParams(this, url);
		String clientId = AppUtils.getClientId(this);
		// If the default parameters already added a query string, the token joins it with "&".
		// Otherwise "?" starts the query.
		if (Uri.parse(url).getQuery() != null) {
			url += "&wallet_token=" + pgToken + "&client_id=" + clientId;
		} else {
			url += "?wallet_token=" + pgToken + "&client_id=" + clientId;
		}

		// Add withdraw=1 when the wallet balance covers the total price

		if (cashWallet != null) {
			// Both amounts are compared with their fractional parts. If the price fails to parse,
			// finalCost stays 0 and withdraw=1 is always added.
			double cashAvailable = cashWallet.getResponse().getAmount();
			double finalCost = 0;
			try {
				finalCost = Double.parseDouble(cart.getCartItems().get(0)
						.getTotalPrice());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// For example, with 500 available and a total price of "450", withdraw=1 is added,
			// while a price of "600" leaves it out.
			if (finalCost <= cashAvailable)	
			{
				url+="&withdraw=1";
			}
		
		 }

		// When online, the request is sent now with an inline error handler. Otherwise it is
		// handed to retryRequestWhenOnline with this activity as both listeners.
		if (AppUtils.isNetworkAvailable(this)) {
			RequestQueues.getDefaultQueue(getApplicationContext()).add(
					new CartAddRequest(url, this, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Uses the same sorting as PaytmCashActivity, except that
							// handleAuthError gets true as its last argument.
							ApsalarTracker.reportVolleyError(error);
							error.printStackTrace();
							if (error != null) {
								if (!TextUtils.isEmpty(error.getMessage())
										&& (error
												.getMessage()
												.equalsIgnoreCase(
														Integer.toString(HttpURLConnection.HTTP_GONE)) || error
												.getMessage()
												.equalsIgnoreCase(
														Integer.toString(HttpURLConnection.HTTP_UNAUTHORIZED)))) {
									AppUtils.handleAuthError(
											WalletPaymentActivity.this, error,
											null, null, true);
								} else {
									if (error.getMessage() != null) {
										if (!AppUtils.handleVolleyError(
												WalletPaymentActivity.this,
												error)) {
											if (error.getMessage() != null
													&& error.getMessage()
															.equalsIgnoreCase(
																	"parsing_error")) {
												AppUtils.showParsingError(
														WalletPaymentActivity.this,
														error.getUrl());
											} else {
												String message = getResources()
														.getString(
																R.string.network_error_message);
												message += " "
														+ error.getUrl();
												AppUtils.showAlert(
														WalletPaymentActivity.this,
														getResources()
																.getString(
																		R.string.network_error_heading),
														message);
											}
										}
									}
								}
							}

						}
					}, new CJRRechargePayment(), null, params, cartObject
							.toString(), Request.Method.POST));

		} else {
			// The offline request uses this activity as its error listener too, so its failures
			// reach the inherited onErrorResponse, not the inline handler above.
			retryRequestWhenOnline(new CartAddRequest(url,WalletPaymentActivity.this,
					WalletPaymentActivity.this, new CJRRechargePayment(), null,
					params, cartObject.toString(), Request.Method.POST));
		}
	}

	/**
	 * Clearing and nulling frequentOrderList makes onBackPressed fall back to the default back
	 * behaviour.
	 */
	public void clearAutoSuggestions() {
		AppUtils.log("PVN", "clearAutoSuggestion()");

		if (frequentOrderList != null) {
			frequentOrderList.clear();
			frequentOrderList = null;
		}
	}

	/**
	 * The function is responsible for handling back navigation of this activity.
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// While a frequent-order list is held, back goes to AJRMainActivty instead. CLEAR_TOP
		// removes the screens above it, the list travels as the "frequent_orders" extra, and this
		// screen finishes.
		if (frequentOrderList != null) {
			Intent frequentOrderIntent = new Intent(
					WalletPaymentActivity.this, AJRMainActivty.class);
			frequentOrderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			frequentOrderIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			frequentOrderIntent.putExtra("frequent_orders", frequentOrderList);
			startActivity(frequentOrderIntent);
			finish();
		} else {
			super.onBackPressed();
		}
	}
}
