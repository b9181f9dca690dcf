/*
 * Builds cart requests from order data and sends them through the default Volley queue. addToCart
 * turns the first line of an order summary into a one-item cart body and posts it to the cart
 * verify URL, with this activity passed as both listeners. updateCartItem posts one quantity
 * update to the stored cart and is called once per item of a batch. Every reply to it, success or
 * error, raises the shared updatedItemCount, and the reply that makes it equal to itemSize opens
 * the shopping cart screen, which resets the counter.
 */
package com.calnero.videocon.d2h;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calnero.videocon.d2h.app.ServerConfig;
import com.calnero.videocon.d2h.app.RequestQueues;
import com.calnero.videocon.d2h.utils.ApsalarTracker;
import com.calnero.videocon.d2h.utils.AppUtils;
import com.calnero.videocon.d2h.utils.CartPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calnero.paytm.common.entity.CJRRechargeCart;
import net.calnero.paytm.common.entity.IJRDataModel;
import net.calnero.paytm.common.entity.shopping.CJROrderSummary;
import net.calnero.paytm.common.entity.shopping.CJROrderSummaryProductDetail;
import net.calnero.paytm.common.entity.shopping.CJROrderedCart;
import net.calnero.paytm.common.entity.shopping.CJRShoppingCart;
import net.calnero.paytm.common.http.CartAddRequest;
import net.calnero.paytm.common.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity2 extends BaseActivity {

	/**
	 * Counts replies to the current batch of updateCartItem calls; every call shares it and only
	 * openShoppingCart sets it back to 0.
	 */
	protected int updatedItemCount = 0;

	@Override
	public void onSearchQuery(String text) {

	}

	/**
	 * Adds the first item of the given order to the cart.
	 * 
	 * @param orderSummary order whose first item is added
	 */
	protected void addToCart(CJROrderSummary orderSummary) {
		String productId = null;
		String amount = null;
		Map<String, String> configList = null;

		ArrayList<CJROrderedCart> orderedList = orderSummary.getOrderedCartList();
		// With no ordered items, productId, amount and configList stay null, so the price step
		// below passes null to Float.parseFloat, which throws, and the catch shows the error
		// dialog instead of sending.
		if (orderedList == null || orderedList.size() < 1) {
		} else {
			CJROrderedCart cart = orderedList.get(0);
			// A null first entry ends the call with the progress dialog dismissed and no request
			// sent.
			if (cart == null) {
				dismissProgressDialog();
				return;
			}

			CJROrderSummaryProductDetail detail = cart.getProductDetail();
			// Without product detail, productId and configList stay null: product_id is then
			// absent from the body, since JSONObject.put with a null value stores nothing, and the
			// configuration holds only the price.
			if (detail != null) {
				productId = String.valueOf(detail.getId());
				configList = orderedList.get(0).getRechargeConfiguration();
			}

			amount = String.valueOf(cart.getPrice());
		}

		/*
		 * Send add item request
		 */
		JSONObject jsonCart = new JSONObject();
		JSONArray jsonCartItemList = new JSONArray();

		JSONObject jsonCartItem = new JSONObject();
		try {
			jsonCartItem.put("product_id", productId);
			jsonCartItem.put("qty", 1);

			JSONObject config = new JSONObject();
			if (configList != null) {
				// Each configuration entry is copied as a string, except a key equal to "price" in
				// any case, which is written as "price" with the order's amount as a float; e.g.
				// keys "Price" and "operator" with amount "199.0" give price 199.0 plus the
				// operator value as text. A map without a price key sends no price, and a null
				// value makes toString throw.
				for (String key : configList.keySet()) {
					if (key.equalsIgnoreCase("price")) {
						config.put("price", Float.parseFloat(amount));
						continue;
					}
					config.put(key, configList.get(key).toString());
				}
			} else {
				config.put("price", Float.parseFloat(amount));
			}
			jsonCartItem.put("configuration", config);

			jsonCartItemList.put(jsonCartItem);
			jsonCart.put("cart_items", jsonCartItemList);
		} catch (Exception e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.network_error_heading)).setMessage(getResources().getString(R.string.network_error_message));
			builder.setCancelable(false);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
			return;
		}

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		

		String url = ServerConfig.getInstance().getCartVerifyUrl();
		// The default query parameters come from AppUtils here, whereas updateCartItem adds them
		// through appendDefaultParams.
		url = AppUtils.addDefaultParams(this, url);
		
		if (!TextUtils.isEmpty(jsonCart.toString())) {
			// With a network the request goes straight onto the Volley queue. Otherwise it is
			// handed to retryRequestWhenOnline.
			if (AppUtils.isNetworkAvailable(this)) {
				// The analytics event with the amount is recorded only when the request is queued
				// now, not on the offline path.
				ApsalarTracker.trackEventWithArgs("AddPaytmCash", 2, "Amount", amount);
				RequestQueues.getDefaultQueue(getApplicationContext()).add(
						new CartAddRequest(url, this, this, new CJRRechargeCart(), null, headers, jsonCart.toString(), Request.Method.POST));
			} else {
				retryRequestWhenOnline(new CartAddRequest(url, this, this, new CJRRechargeCart(), null, headers, jsonCart.toString(), Request.Method.POST));
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.network_error_heading)).setMessage(getResources().getString(R.string.network_error_message));
			builder.setCancelable(false);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	/**
	 * Returns false if the first item of the given order has a product type other than Marketplace.
	 * 
	 * @param order
	 * @return boolean
	 */
	protected boolean isMarketplaceOrder(CJROrderSummary order) {
		// Only the first ordered item decides: a null or empty list, a missing detail, a blank
		// product type or a type equal to "Marketplace" in any case all give true.
		ArrayList<CJROrderedCart> orderedList = order.getOrderedCartList();
		if (orderedList == null || orderedList.size() < 1) {
			return true;
		} else {
			CJROrderSummaryProductDetail detail = orderedList.get(0).getProductDetail();
			if (detail != null && !TextUtils.isEmpty(detail.getProductType()) && !detail.getProductType().equalsIgnoreCase("Marketplace")) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void onDataModelResponse(IJRDataModel response) {
		super.onDataModelResponse(response);
	}

	/**
	 * Posts an "update" action with the product id and the quantity as a string to the cart URL
	 * plus the stored cart id. itemSize is the number of calls in the batch.
	 */
	protected void updateCartItem(String productId, String qty, final int itemSize, double price) {
		HashMap<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");

		JSONObject jsonmain = new JSONObject();
		try {
			jsonmain.put("action", "update");

			JSONObject jsonsub = new JSONObject();
			jsonsub.put("product_id", productId);
			jsonsub.put("quantity", qty);

			jsonmain.put("object", jsonsub);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String cartUrl = ServerConfig.getInstance().getCartUrl();
		String cartId = CartPrefs.getCartId(this);
		// The stored cart id becomes a path segment, e.g. a cart URL ending in "/cart" and id "42"
		// give ".../cart/42" before the default parameters.
		cartUrl += "/" + cartId;

		cartUrl = appendDefaultParams(cartUrl);

		RequestQueues.getDefaultQueue(getApplicationContext()).add(new CartAddRequest(cartUrl, new Response.Listener<IJRDataModel>() {

			@Override
			public void onResponse(IJRDataModel jRDataModel) {
				handleCartData(jRDataModel);
			}

			public void handleCartData(IJRDataModel response) {

				// Replies that are not a CJRShoppingCart are skipped and do not count toward
				// itemSize.
				if (response != null && response instanceof CJRShoppingCart) {

					CJRShoppingCart cartData = (CJRShoppingCart) response;

					try {
						// On "success" the saved item count (0 for an empty cart) and final price
						// are refreshed and the action bar redrawn; any other result shows the
						// server's own title and message. A null cart or message throws and shows
						// the generic network error.
						if (cartData != null && cartData.getStatus() != null && cartData.getStatus().getResult().equalsIgnoreCase("success")) {
							if (cartData.getCart().getCartItems() != null && cartData.getCart().getCartItems().size() > 0) {
								CartPrefs.saveCartItemCount(BaseActivity2.this, cartData.getCart().getCartItems().size());
								CartPrefs.saveCartPrice(BaseActivity2.this, cartData.getCart().getFinalPrice());
							} else {
								CartPrefs.saveCartItemCount(BaseActivity2.this, 0);
								CartPrefs.saveCartPrice(BaseActivity2.this, cartData.getCart().getFinalPrice());
							}

							refreshActionBar();
						} else {
							AppUtils.showAlert(BaseActivity2.this, cartData.getStatus().getMessage().getTitle(), cartData.getStatus().getMessage().getMessage());
						}
					} catch (Exception e) {
						AppUtils.showAlert(BaseActivity2.this, getResources().getString(R.string.network_error_heading),
								getResources().getString(R.string.network_error_message));
						e.printStackTrace();
					}

					// Counted whether the handling above succeeded or not; e.g. with itemSize 3
					// the third counted reply opens the cart.
					updatedItemCount++;

					if (itemSize == updatedItemCount) {
						openShoppingCart();
					}
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors count like replies, so the cart still opens once every call in the batch
				// has answered.
				updatedItemCount++;

				if (itemSize == updatedItemCount) {
					openShoppingCart();
				}
			}
		}, new CJRShoppingCart(), null, headers, jsonmain.toString(), Request.Method.POST));
	}

	private void openShoppingCart() {
		dismissProgressDialog();
		// Reset before the new screen starts, so the next batch counts from 0.
		updatedItemCount = 0;
		Intent intent = new Intent(this, AJRShoppingCart.class);
		// currentServer and currentCatalog are inherited fields handed to the cart screen as
		// extras.
		intent.putExtra("current_server", currentServer);
		intent.putExtra("current_catalog", currentCatalog);
		startActivity(intent);
	}

	/**
	 * Returns mainUrl followed directly by RequestParams.getDefaultParams, called with
	 * showErrorScreen false; no separator is added here.
	 */
	private String appendDefaultParams(String mainUrl) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String sso_token = preferences.getString("sso_token=", "");
		boolean showErrorScreen = false;

		String defaultParams = RequestParams.getDefaultParams(getBaseContext(), showErrorScreen);
		return mainUrl + defaultParams;
	}

	@Override
	public void onNetworkRetry() {

	}
}
